/*
 * Holds one favourited article as a plain mutable object. Unlike ArticleTo, the category is a text
 * value rather than an id, and the author is four separate strings rather than an AuthorTo.
 * Converting between the two therefore copies field by field. id is 0 and every string is null
 * until it is set.
 */
package com.cysatro.on_sho.classes;

/**
 * A favourited article as kept in the favourites table, with its author shown inline.
 */
public class FavoriteTo {
    private int id;
    private String title;
    private String content;
    private String imageUrl;
    private String date;
    /**
     * Holds category text, not a numeric id like ArticleTo.categoryId, and nothing here maps one
     * to the other.
     */
    private String category;
    private String authorName;
    private String authorFamily;
    /**
     * authorIcon is independent of the article's imageUrl; each has its own setter.
     */
    private String authorIcon;
    private String authorExpertise;

    public FavoriteTo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorFamily() {
        return authorFamily;
    }

    public void setAuthorFamily(String authorFamily) {
        this.authorFamily = authorFamily;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public String getAuthorExpertise() {
        return authorExpertise;
    }

    public void setAuthorExpertise(String authorExpertise) {
        this.authorExpertise = authorExpertise;
    }
}
