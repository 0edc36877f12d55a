/*
 * Pairs an int id with a specialty section name, each with a getter and setter.
 */
package com.cysatro.on_sho.classes;

public class SpecialitySection {

    private int id;
    private String specialitySectionName;

    /**
     * Leaves id at 0 and the name null until the setters run.
     */
    public SpecialitySection() {

    }

    public SpecialitySection(int id, String specialitySectionName) {
        this.id = id;
        this.specialitySectionName = specialitySectionName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpecialitySectionName() {
        return specialitySectionName;
    }

    public void setSpecialitySectionName(String specialitySectionName) {
        this.specialitySectionName = specialitySectionName;
    }

}
