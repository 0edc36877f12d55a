package com.cysatro.on_sho.classes;

import java.util.ArrayList;

/**
 * A category with its tags, as the server sends it. CategoryTo is the same data under the names
 * the category screen uses. The tag list starts empty, never null.
 */
public class Category {
    private int id;
    private String categoryName;
    private String icon;
    /**
     * Because the list starts empty, getTags() can be looped over without a null check. Calling
     * setTags(null) removes that guarantee.
     */
    private ArrayList<TagOfCat> tags = new ArrayList<TagOfCat>();

    public Category() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * This returns the list itself, so a caller's changes alter this category's tags.
     */
    public ArrayList<TagOfCat> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagOfCat> tags) {
        this.tags = tags;
    }
}
