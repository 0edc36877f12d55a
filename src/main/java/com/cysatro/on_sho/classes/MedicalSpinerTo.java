package com.cysatro.on_sho.classes;

/**
 * One spinner item: a numeric id and the text shown. Used for medical speciality sections (see
 * SpecialitySection, which is this item under its own accessor names) and for fixed choices such
 * as blood type, gender, marriage and birth year.
 */
public class MedicalSpinerTo {
    private int id;
    private String name;

    public MedicalSpinerTo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
