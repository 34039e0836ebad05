package com.galmevo.linkage.menu;

/**
 * 联动菜单子项: a family (or the trailing "create family" item) under a drawer menu group.
 */
public class MenuItemChild {
    public int id;
    public int handle;
    public String title;
    public boolean isSelected;

    public MenuItemChild(int id, String title, boolean isSelected) {
        this.id = id;
        this.title = title;
        this.isSelected = isSelected;
    }
}
