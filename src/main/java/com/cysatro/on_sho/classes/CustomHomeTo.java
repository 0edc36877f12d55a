/*
 * Holds one home feed item as a plain mutable object with the author flattened into it. authorId,
 * profileName, profileFamily and expertise sit beside the post's own fields, where ArticleTo holds
 * an AuthorTo object instead. Setters store their arguments unchanged and getters return them.
 * Until set, id is 0, hasVideo is false and every string is null.
 */
package com.cysatro.on_sho.classes;

/**
 * A home feed, search or author post item. authorId, likeCount and commentCount are numeric
 * strings; myLike is "1" when liked and favorite is "1" when favourited. groupId and isPayed are
 * only stored, never read back.
 */
public class CustomHomeTo {
    private int id;
    private String title;
    private String content;
    private String image;
    private String date;
    /**
     * icon and categoryIcon are separate strings, and the item has no category id, so nothing here
     * links categoryIcon to a particular category.
     */
    private String icon;
    private String categoryIcon;
    /**
     * Unlike ArticleTo, this class also exposes bottomTitle through a getter.
     */
    private String bottomTitle;
    /**
     * authorId is text here, while AuthorTo.id is an int, so moving between the two needs parsing,
     * for example "12" to 12.
     */
    private String authorId;
    private String profileName;
    private String profileFamily;
    private String expertise;
    private String likeCount;
    /**
     * This field is named commentCount here and commentsCount in ArticleTo, so code copying
     * between the two must map the names by hand.
     */
    private String commentCount;
    private String myLike;
    private String favorite;
    private String groupId;
    private String isPayed;
    private boolean hasVideo;

    public CustomHomeTo() {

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileFamily() {
        return profileFamily;
    }

    public void setProfileFamily(String profileFamily) {
        this.profileFamily = profileFamily;
    }

    public String getExpertise() {
        return expertise;
    }

    public void setExpertise(String expertise) {
        this.expertise = expertise;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getMyLike() {
        return myLike;
    }

    public void setMyLike(String myLike) {
        this.myLike = myLike;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIsPayed(String isPayed) {
        this.isPayed = isPayed;
    }

    /**
     * Stays false until setHasVideo(true) is called.
     */
    public boolean hasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }
}
