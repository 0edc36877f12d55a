/*
 * Public fields for one comment on an article; the three flags start false.
 */
package com.cysatro.on_sho.classes;

public class StructComment {
    public String date;
    public String text;
    public String id;
    public String articleId;
    public String senderName;
    public boolean isMyComment;
    public boolean isReported;
    public boolean isExpanded;
}
