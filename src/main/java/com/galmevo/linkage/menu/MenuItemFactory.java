/*
 * Keeps one static, process-wide list of MenuItem. Callers add entries by type in display order
 * and read back a copy. Each entry's icon and title are looked up by the type's ordinal in two
 * parallel arrays, and the titles are loaded from app resources on demand. clearAddedItem empties
 * the list so it can be rebuilt.
 */
package com.galmevo.linkage.menu;

import android.content.Context;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 子项工厂类
 *
 */
public class MenuItemFactory {

    /**
     * There are seven entries, one per Type ordinal from LINKAGE_USER to EXIT; the first two types
     * share the same icon.
     */
    public static int[] resIds = new int[]{
            R.drawable.linkage_more_menu_phone_user,
            R.drawable.linkage_more_menu_phone_user,
            R.drawable.linkage_more_menu_pwd,
            R.drawable.linkage_more_menu_home,
            R.drawable.linkage_more_menu_member,
            R.drawable.linkage_more_menu_setting,
            R.drawable.linkage_more_menu_exit,
    };
    public static String titles[] = null;

    public static List<MenuItem> mMenuItems = new ArrayList<>();

    private static void initTitles() {
        Context ctx = CLibApplication.getAppContext();
        titles = new String[]{
                ctx.getString(R.string.more_menu_linkage_user),
                ctx.getString(R.string.more_menu_linkage_switch_user),
                ctx.getString(R.string.more_menu_linkage_modify_pwd),
                ctx.getString(R.string.menu_smart_home),
                ctx.getString(R.string.menu_family_member),
                ctx.getString(R.string.sys_settings_config),
                ctx.getString(R.string.linkage_menu_exit)
        };
    }

    public static void add(final MenuItem.Type type, boolean showArrow,
                           final MenuItem.OnMenuClickListener listener) {
        // Titles are read when they have never been loaded, and again on the first add after
        // clearAddedItem, because the list is empty then.
        if (titles == null || mMenuItems.isEmpty()) {
            initTitles();
        }
        // Example: SMART_HOME_LIST has ordinal 3, which selects the home icon and the
        // menu_smart_home title. MAX has ordinal 7, which is past both seven-element arrays and
        // throws ArrayIndexOutOfBoundsException.
        MenuItem item = new MenuItem(type, resIds[type.ordinal()],
                titles[type.ordinal()], showArrow, listener);
        mMenuItems.add(item);
    }

    public static List<MenuItem> getMenuItems() {
        // Returns a new list holding the same MenuItem objects. Changing the returned list leaves
        // mMenuItems intact, but changing an item affects both lists.
        List<MenuItem> newItems = new ArrayList<>();
        for (MenuItem item : mMenuItems) {
            newItems.add(item);
        }
        return newItems;
    }

    public static void clearAddedItem() {
        mMenuItems.clear();
    }

}
