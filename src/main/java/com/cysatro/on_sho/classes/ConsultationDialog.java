/*
 * Holds one message in a consultation thread: its id, the consultation it belongs to, the text, a
 * linked document id, a doctor id, a date and three flag fields, all as strings with a getter and
 * setter for each.
 */
package com.cysatro.on_sho.classes;

public class ConsultationDialog {
    private String id;
    private String fkConsulationId;
    private String consultationText;
    private String fkDocumentId;
    /**
     * No constructor takes this id, so it stays null until setFkDoctorId is called.
     */
    private String fkDoctorId;
    private String date;
    /**
     * The deleted, question and read flags are strings, so any test on them compares text rather
     * than a boolean.
     */
    private String isDeleted;
    private String isQuestion;
    private String isRead;


    /**
     * Leaves every field null.
     */
    public ConsultationDialog() {

    }

    /**
     * Fills every field except fkDoctorId; arguments follow field order with the doctor id
     * skipped, so the date comes straight after the document id.
     */
    public ConsultationDialog(String id, String fkConsulationId, String consultationText, String fkDocumentId,
                              String date, String isDeleted, String isQuestion, String isRead) {
        this.id = id;
        this.fkConsulationId = fkConsulationId;
        this.consultationText = consultationText;
        this.fkDocumentId = fkDocumentId;
        this.date = date;
        this.isDeleted = isDeleted;
        this.isQuestion = isQuestion;
        this.isRead = isRead;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFkConsulationId() {
        return fkConsulationId;
    }

    public void setFkConsulationId(String fkConsulationId) {
        this.fkConsulationId = fkConsulationId;
    }

    public String getConsultationText() {
        return consultationText;
    }

    public void setConsultationText(String consultationText) {
        this.consultationText = consultationText;
    }

    public String getFkDocumentId() {
        return fkDocumentId;
    }

    public void setFkDocumentId(String fkDocumentId) {
        this.fkDocumentId = fkDocumentId;
    }

    public String getFkDoctorId() {
        return fkDoctorId;
    }

    public void setFkDoctorId(String fkDoctorId) {
        this.fkDoctorId = fkDoctorId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getIsQuestion() {
        return isQuestion;
    }

    public void setIsQuestion(String isQuestion) {
        this.isQuestion = isQuestion;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
