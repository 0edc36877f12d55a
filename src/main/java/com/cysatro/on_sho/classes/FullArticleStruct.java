/*
 * Public string fields for one article entry, read and written directly.
 */
package com.cysatro.on_sho.classes;

public class FullArticleStruct {
    public String  id;
    public String  articleId;
    public String  string;
    public String screenShot;
}
