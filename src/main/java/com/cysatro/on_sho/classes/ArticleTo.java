/*
 * Holds one article's fields for the list screens as a plain mutable object: each setter stores
 * its argument unchanged and each getter returns it, with no checks or conversions. Until they are
 * set, the ids are 0, hasVideo is false, and every string and the author are null, so readers must
 * allow for null.
 */
package com.cysatro.on_sho.classes;

/**
 * An article in a category, tag or author list. Counts are numeric strings; myLike is "1" when
 * liked and favorite is "1" when favourited. The author is a separate object and may be null.
 */
public class ArticleTo {
    private int id;
    private int categoryId;
    private String title;
    private String articleText;
    private String date;
    private String imageUrl;
    /**
     * Counts are held as text, so a reader that needs a number must parse it (for example "15" to
     * 15); nothing here checks that the text holds digits.
     */
    private String likeCount;
    private String commentsCount;
    private String myLike;
    private String favorite;
    private String bottomTitle;
    private boolean hasVideo;
    /**
     * Held by reference: getAuthorTo returns the very object passed to setAuthorTo, so a change
     * made through either reference is seen through both.
     */
    private AuthorTo authorTo;

    public ArticleTo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArticleText() {
        return articleText;
    }

    public void setArticleText(String articleText) {
        this.articleText = articleText;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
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

    /**
     * Only written (when a home item is converted to an article); nothing reads it back.
     */
    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    /**
     * The accessor is named hasVideo rather than isHasVideo, so tools that pair getters and
     * setters by bean naming may not match it with setHasVideo.
     */
    public boolean hasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public AuthorTo getAuthorTo() {
        return authorTo;
    }

    public void setAuthorTo(AuthorTo authorTo) {
        this.authorTo = authorTo;
    }
}
