/*
 * Builds the child lists for the menu groups from community exports. getSmartHomeChild marks the
 * current community as selected. If none matches, it selects the first one and writes that choice
 * to LinkageManager. It then appends a create-family entry with id 0. getFamilyMemberChild copies
 * the same exports with none selected, and getPadChild returns an empty list.
 */
package com.galmevo.linkage.menu;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageCommunityExport;
import com.galmevo.linkage.data.LinkageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动菜单子项选项获取
 *
 */
public class LinkageMenuUtils {

    public static List<MenuItemChild> getSmartHomeChild(ArrayList<LinkageCommunityExport> orgList, int curCommunityId) {
        List<MenuItemChild> mChildList = new ArrayList<>();
        if (orgList != null) {
            for (LinkageCommunityExport com : orgList) {
                boolean isSelected = false;
                // Matching is by id only, so several exports that share curCommunityId would all
                // be marked selected.
                if (curCommunityId == com.id) {
                    isSelected = true;
                }
                MenuItemChild child = new MenuItemChild(com.id, com.name, isSelected);
                child.handle = com.handle;
                mChildList.add(child);
            }
        }

        // Example: for ids [5, 7] and curCommunityId 9, nothing matches, so 5 is selected and set
        // as the current community. An empty or null orgList skips this step and sets nothing.
        if (mChildList.size() > 0) {
            boolean noSelected = true;
            for (MenuItemChild c : mChildList) {
                if (c.isSelected) {
                    noSelected = false;
                    break;
                }
            }
            if (noSelected) {
                mChildList.get(0).isSelected = true;
                LinkageManager.getInstance().setCurrentCommunity(mChildList.get(0).id);
            }
        }

        // 末尾追加"创建家庭"项
        String title = CLibApplication.getInstance().getString(R.string.linkage_menu_item_create_family);
        // The create-family entry has id 0 and is never selected. It is added even when orgList is
        // null, so the returned list always has at least one item.
        MenuItemChild child = new MenuItemChild(0, title, false);
        mChildList.add(child);

        return mChildList;
    }

    public static List<MenuItemChild> getFamilyMemberChild(ArrayList<LinkageCommunityExport> orgList) {
        List<MenuItemChild> mChildList = new ArrayList<>();
        if (orgList != null) {
            for (LinkageCommunityExport com : orgList) {
                MenuItemChild child = new MenuItemChild(com.id, com.name, false);
                child.handle = com.handle;
                mChildList.add(child);
            }
        }
        return mChildList;
    }

    public static List<MenuItemChild> getPadChild() {
        List<MenuItemChild> childList = new ArrayList<>();
        return childList;
    }
}
