package com.cysatro.on_sho.classes;

/**
 * One weight measurement tied to a profile by fkProfileId. Unlike BloodSuger the value is a
 * float, ready to be charted.
 */
public class Weight {
    private int id;
    private int fkProfileId;
    private String date;
    private float weight;


    /**
     * Fields start at 0 and null. id and fkProfileId have setters but no getters, so only date and
     * weight can be read back.
     */
    public Weight() {

    }

    public void setId(int id) {
        this.id = id;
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

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
