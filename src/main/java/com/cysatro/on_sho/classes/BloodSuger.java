/*
 * Holds one blood sugar reading: int ids for the row and its profile, a date string and the value,
 * each with a getter and setter.
 */
package com.cysatro.on_sho.classes;

public class BloodSuger {
    private int id;
    private int fkProfileId;
    private String date;
    /**
     * The reading is a string, not a number, so callers that plot or compare it must parse it
     * themselves.
     */
    private String sugerValue;


    public BloodSuger() {

    }

    public BloodSuger(int id, int fkProfileId, String date, String sugerValue) {
        this.id = id;
        this.fkProfileId = fkProfileId;
        this.date = date;
        this.sugerValue = sugerValue;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFkProfileId() {
        return fkProfileId;
    }

    public void setFkProfileId(int fkProfileId) {
        this.fkProfileId = fkProfileId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSugerValue() {
        return sugerValue;
    }

    public void setSugerValue(String sugerValue) {
        this.sugerValue = sugerValue;
    }


}
