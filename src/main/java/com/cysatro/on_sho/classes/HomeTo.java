/*
 * Wraps a single ArticleTo, which is null until setArticle is called.
 */
package com.cysatro.on_sho.classes;

public class HomeTo {

    private ArticleTo article;

    public ArticleTo getArticle() {
        return article;
    }

    public void setArticle(ArticleTo article) {
        this.article = article;
    }

}
