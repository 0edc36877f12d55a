/*
 * Holds one consultation record as six strings: its id, the profile and medical selection it
 * refers to, two flag fields and the creation date, each reachable through a getter and setter.
 */
package com.cysatro.on_sho.classes;

public class Consultation {
    private String id;
    private String fkMedicalSelectionId;
    private String fkProfileId;
    /**
     * The finished and private flags are strings rather than booleans, so their meaning rests on
     * whatever text the caller stores and compares.
     */
    private String isFinished;
    private String isPrivate;
    private String createdDate;

    public Consultation() {

    }

    /**
     * Arguments take the profile id before the medical selection id, the reverse of the field
     * order above; passing them in field order would swap the two ids.
     */
    public Consultation(String id, String fkProfileId, String fkMedicalSelectionId, String isFinished, String isPrivate, String createdDate) {
        this.id = id;
        this.fkMedicalSelectionId = fkMedicalSelectionId;
        this.fkProfileId = fkProfileId;
        this.isFinished = isFinished;
        this.isPrivate = isPrivate;
        this.createdDate = createdDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFkProfileId() {
        return fkProfileId;
    }

    public void setFkProfileId(String fkProfileId) {
        this.fkProfileId = fkProfileId;
    }

    public String getFkMedicalSelectionId() {
        return fkMedicalSelectionId;
    }

    public void setFkMedicalSelectionId(String fkMedicalSelectionId) {
        this.fkMedicalSelectionId = fkMedicalSelectionId;
    }

    public String getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(String isFinished) {
        this.isFinished = isFinished;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
