/*
 * Pairs an int icon value with a display name for one drawer entry.
 */
package com.meldavio.topgames.model;

public class NavDrawerDataModel {
    public int icon;
    public String name;

    public NavDrawerDataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
