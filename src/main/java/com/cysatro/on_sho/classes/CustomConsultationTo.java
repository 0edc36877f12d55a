package com.cysatro.on_sho.classes;

/**
 * A consultation question being composed: who asks, in which medical section, the text and the
 * attached document id (0 for none).
 */
public class CustomConsultationTo {
    /**
     * The ids stay 0 until set. A docId left at 0 therefore means no attached document.
     */
    private int profileId;
    private int medicalId;
    private int docId;
    private String message;

    public CustomConsultationTo() {

    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getMedicalId() {
        return medicalId;
    }

    public void setMedicalId(int medicalId) {
        this.medicalId = medicalId;
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
