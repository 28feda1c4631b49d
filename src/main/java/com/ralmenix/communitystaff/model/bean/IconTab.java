/*
 * Tab item whose id, title and icon are set once in the constructor and afterwards only read
 * through getters.
 */
package com.ralmenix.communitystaff.model.bean;

public class IconTab {
    private int id;
    private String title;
    private int icon;

    public IconTab(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
