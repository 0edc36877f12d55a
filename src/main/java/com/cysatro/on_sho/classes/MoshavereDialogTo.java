/*
 * Holds one message of a consultation thread as a plain mutable object. consultation_id ties it to
 * the id of its MoshavereTo, and the author and document are held by reference exactly as they
 * were set.
 */
package com.cysatro.on_sho.classes;

/**
 * One message of a consultation: the user's question (is_question "1") or a doctor's answer
 * ("0"). A document with id 0 means no attachment; author may be null.
 */
public class MoshavereDialogTo {
    private int id;
    private int consultation_id;
    private String message;
    /**
     * Kept as a string, so values other than "1" and "0" are stored unchanged; nothing here
     * restricts them.
     */
    private String is_question;
    private String date;
    private AuthorTo author;
    /**
     * Null until setDocument is called, which is a different state from holding a Document whose
     * id is 0.
     */
    private Document document;

    public MoshavereDialogTo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConsultation_id() {
        return consultation_id;
    }

    public void setConsultation_id(int consultation_id) {
        this.consultation_id = consultation_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIs_question() {
        return is_question;
    }

    public void setIs_question(String is_question) {
        this.is_question = is_question;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public AuthorTo getAuthor() {
        return author;
    }

    public void setAuthor(AuthorTo author) {
        this.author = author;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }
}
