/*
 * Holds one link between a tag and an article as three string ids, read and written through plain
 * getters and setters.
 */
package com.cysatro.on_sho.classes;

public class ArticleTag {
    private String id;
    private String fkTagId;
    private String fkArticleId;

    /**
     * Leaves all three ids null until the setters fill them in.
     */
    public ArticleTag() {

    }

    /**
     * Arguments go in field order: row id, then tag id, then article id.
     */
    public ArticleTag(String id, String fkTagId, String fkArticleId) {
        this.id = id;
        this.fkTagId = fkTagId;
        this.fkArticleId = fkArticleId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFkTagId() {
        return fkTagId;
    }

    public void setFkTagId(String fkTagId) {
        this.fkTagId = fkTagId;
    }

    public String getFkArticleId() {
        return fkArticleId;
    }

    public void setFkArticleId(String fkArticleId) {
        this.fkArticleId = fkArticleId;
    }
}
