package com.cysatro.on_sho.classes;

/**
 * Answers of the first-run age and sex dialog, saved on the default profile. age is in years;
 * weightId is the server's id of the weight entry, the id of the local weight row.
 */
public class SexAndAgeTo {
    /**
     * age, height and weight are text and have to be parsed before numeric use.
     */
    private String age;
    private String gender;
    private String height;
    private String weight;
    /**
     * weightId is 0 until setWeightId is called.
     */
    private int weightId;

    public SexAndAgeTo() {

    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setWeightId(int weightId) {
        this.weightId = weightId;
    }

    public int getWeightId() {
        return weightId;
    }
}
