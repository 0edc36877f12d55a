package com.cysatro.on_sho.adapter;

/**
 * One row of the main navigation drawer; MainNavDrawerListAdapter shows its title.
 */
public class MainNavDrawingItem {

    private String title;

    /**
     * The title is fixed at construction, since there is no setter.
     */
    public MainNavDrawingItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
