package com.cysatro.on_sho.classes;

/**
 * One spinner item: a numeric id and the text shown. It is a SpecialitySection under the
 * spinner's accessor names, and also serves fixed choices such as blood type, gender and
 * birth year.
 */
public class MedicalSpinerTo extends SpecialitySection {

    /**
     * Reads the same field as getSpecialitySectionName, so setting either name changes both.
     */
    public String getName() {
        return getSpecialitySectionName();
    }

    public void setName(String name) {
        setSpecialitySectionName(name);
    }
}
