package com.cysatro.on_sho.classes;

/**
 * A tag of a category, also used for an article's tags and for tag search results. Only id is a
 * number; categoryId, articleId and tagCount are kept as strings.
 */
public class TagOfCat {
    /**
     * The only numeric field. Its default is 0 until setId runs.
     */
    private int id;
    private String tagName;
    private String categoryId;
    private String categoryName;
    private String articleId;
    /**
     * Kept as text like the ids, so parse it before comparing counts: as strings "10" sorts before
     * "9".
     */
    private String tagCount;

    /**
     * Leaves the strings null and id 0. Each field is filled by its setter.
     */
    public TagOfCat() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTagCount() {
        return tagCount;
    }

    public void setTagCount(String tagCount) {
        this.tagCount = tagCount;
    }
}
