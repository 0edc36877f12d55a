/*
 * Carries one author or doctor profile as a plain mutable object: each setter stores its argument
 * unchanged and each getter returns it, with no checks. id starts at 0 and every string starts
 * null, so a partly filled author returns null for the parts that were never set.
 */
package com.cysatro.on_sho.classes;

/**
 * An author or doctor profile. Email and mobile are only stored, never read back.
 */
public class AuthorTo {
    private int id;
    /**
     * The given name and the family name are kept apart, so a caller must join them to show a full
     * name.
     */
    private String authorName;
    private String authorFamily;
    private String imageUrl;
    private String expertise;
    /**
     * The cover is independent of imageUrl, and setting one leaves the other unchanged.
     */
    private String cover;
    private String description;
    /**
     * The instagram and website values are stored as given, with no format check.
     */
    private String instagram;
    private String website;
    private String email;
    private String mobile;

    public AuthorTo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getExpertise() {
        return expertise;
    }

    public void setExpertise(String expertise) {
        this.expertise = expertise;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
