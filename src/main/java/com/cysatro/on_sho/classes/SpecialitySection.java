package com.cysatro.on_sho.classes;

/**
 * A speciality section, with a numeric id and a display name. It is the same record the
 * consultation spinner lists as MedicalSpinerTo; the name is reached here as
 * specialitySectionName.
 */
public class SpecialitySection extends MedicalSpinerTo {

    public SpecialitySection() {

    }

    public SpecialitySection(int id, String specialitySectionName) {
        setId(id);
        setName(specialitySectionName);
    }

    public String getSpecialitySectionName() {
        return getName();
    }

    public void setSpecialitySectionName(String specialitySectionName) {
        setName(specialitySectionName);
    }

}
