/*
 * Holds one blood pressure reading for a profile: an int id, the owning profile's int id, a date
 * string and the upper and lower values, with a getter and setter for each.
 */
package com.cysatro.on_sho.classes;

public class BloodPressure {

    private int id;
    private int fkprofileId;
    private String date;
    /**
     * Both pressure values are kept as strings, so any numeric comparison or charting needs the
     * caller to parse them first.
     */
    private String pressureValueUp;
    private String pressureValueDown;

    public BloodPressure() {

    }

    /**
     * The parameter fkProfileId lands in the field fkprofileId, whose accessors keep the
     * lower-case p.
     */
    public BloodPressure(int id, int fkProfileId, String date, String pressureValueUp, String pressureValueDown) {
        this.id = id;
        this.fkprofileId = fkProfileId;
        this.date = date;
        this.pressureValueUp = pressureValueUp;
        this.pressureValueDown = pressureValueDown;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFkprofileId() {
        return fkprofileId;
    }

    public void setFkprofileId(int fkprofileId) {
        this.fkprofileId = fkprofileId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPressureValueUp() {
        return pressureValueUp;
    }

    public void setPressureValueUp(String pressureValueUp) {
        this.pressureValueUp = pressureValueUp;
    }

    public String getPressureValueDown() {
        return pressureValueDown;
    }

    public void setPressureValueDown(String pressureValueDown) {
        this.pressureValueDown = pressureValueDown;
    }

}
