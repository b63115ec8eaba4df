/*
 * Holds a row's title, which setMenuName can change, and an icon resource fixed at construction.
 */
package com.drabero.mifisetting.model;

/**
 * A menu row: its title and the icon resource shown with it.
 */
public class MenuItem {
    private String name;
    private int iconResId;

    public MenuItem(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getMenuName() {
        return name;
    }

    public void setMenuName(String name) {
        this.name = name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
