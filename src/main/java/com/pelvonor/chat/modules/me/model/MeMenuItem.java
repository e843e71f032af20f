package com.pelvonor.chat.modules.me.model;

/**
 * One row of the Me tab's menu list: the type that MeFragment.onMeMenuClick switches on, an icon
 * and a title.
 */
public class MeMenuItem {
    private final int menuType;
    private final int iconRes;
    private final String title;

    public MeMenuItem(int menuType, int iconRes, String title) {
        this.menuType = menuType;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getMenuType() {
        return menuType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
