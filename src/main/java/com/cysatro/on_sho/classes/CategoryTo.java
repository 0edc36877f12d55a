package com.cysatro.on_sho.classes;

/**
 * A category read back from the database. Same data as Category; the name is reached through
 * getName/setName here.
 */
public class CategoryTo extends Category {

    public CategoryTo() {

    }

    /**
     * Reads the same field as getCategoryName, so both names always agree.
     */
    public String getName() {
        return getCategoryName();
    }

    public void setName(String name) {
        setCategoryName(name);
    }
}
