/*
 * Holds one consultation header together with its message thread as a plain mutable object.
 * Setters store their values unchanged. The thread list starts empty, so it is null only if
 * setDialogTos(null) is called.
 */
package com.cysatro.on_sho.classes;

import java.util.ArrayList;

/**
 * A consultation (one question) with its messages. unReaded is "1" when answers are unread. The
 * number of doctor answers is held in doctorMessageCount.
 */
public class MoshavereTo {
    private int id;
    /**
     * 0 until set, like id and profileId.
     */
    private int medical_section_id;
    private int profileId;
    private String title;
    private String message;
    private String date;
    /**
     * Set separately from dialogTos, so nothing here keeps this count in step with the number of
     * answers actually in the list.
     */
    private String doctorMessageCount;
    private String unReaded;
    /**
     * getDialogTos returns this live list, so a caller that adds to it changes this object;
     * setDialogTos replaces the list by reference without copying it.
     */
    private ArrayList<MoshavereDialogTo> dialogTos = new ArrayList<MoshavereDialogTo>();

    public MoshavereTo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMedical_section_id() {
        return medical_section_id;
    }

    public void setMedical_section_id(int medical_section_id) {
        this.medical_section_id = medical_section_id;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDoctorMessageCount() {
        return doctorMessageCount;
    }

    public void setDoctorMessageCount(String doctorMessageCount) {
        this.doctorMessageCount = doctorMessageCount;
    }

    public String getUnReaded() {
        return unReaded;
    }

    public void setUnReaded(String unReaded) {
        this.unReaded = unReaded;
    }

    public ArrayList<MoshavereDialogTo> getDialogTos() {
        return dialogTos;
    }

    public void setDialogTos(ArrayList<MoshavereDialogTo> dialogTos) {
        this.dialogTos = dialogTos;
    }
}
