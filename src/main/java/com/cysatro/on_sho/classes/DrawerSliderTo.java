package com.cysatro.on_sho.classes;

/**
 * A navigation drawer row: its title and the drawable shown beside it. Without an icon drw is 0,
 * which shows no image.
 */
public class DrawerSliderTo {
    /**
     * There are no setters, so title and drw are fixed once the row is built.
     */
    private String title;
    private int drw;

    /**
     * drw is left at its default of 0.
     */
    public DrawerSliderTo(String title) {
        this.title = title;
    }

    public DrawerSliderTo(String title, int drw) {
        this.title = title;
        this.drw = drw;
    }

    public String getTitle() {
        return title;
    }

    public int getDrw() {
        return drw;
    }
}
