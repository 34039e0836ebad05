/*
 * Plain data for one group row: the menu type, icon resource, title, arrow flag and click
 * callback. MenuItemFactory builds it and ExpMenuListAdapter renders it.
 */
package com.galmevo.linkage.menu;

/**
 * 联动菜单子项
 *
 */
public class MenuItem {
    /**
     * MenuItemFactory indexes its icon and title arrays by ordinal, so the constant order must
     * match those arrays. MAX has no entry there.
     */
    public enum Type {
        LINKAGE_USER,
        LINKAGE_SWITCH_USER,
        MODIFY_PWD,
        SMART_HOME_LIST,
        HOME_MANAGE,
        SETTING,
        EXIT,
        MAX
    }

    public Type type;
    public int iconResId;
    public String title;
    public boolean showArrow;
    /**
     * The constructor does not set this flag, so it stays false unless assigned directly.
     */
    public boolean showIcon;
    public OnMenuClickListener mClickListener;

    public MenuItem(Type type, int iconResId, String title, boolean showArrow, OnMenuClickListener listener) {
        this.type = type;
        this.iconResId = iconResId;
        this.title = title;
        this.showArrow = showArrow;
        this.mClickListener = listener;
    }

    public interface OnMenuClickListener {
        void onClickMenu(int position, String title);
    }
}
