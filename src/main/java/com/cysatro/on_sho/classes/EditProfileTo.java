package com.cysatro.on_sho.classes;

/**
 * Profile edit and password change payload. No code builds one yet, so only the getters the
 * senders read exist. age holds the birth year.
 */
public class EditProfileTo {
    /**
     * No constructor or setter assigns these fields. Every getter returns null, or 0 for
     * getProfileId.
     */
    private int profileId;
    private String username;
    /**
     * Both the password and the new password are carried, so one object serves the password
     * change.
     */
    private String password;
    private String newPassword;
    private String name;
    private String family;
    private String email;
    private String gender;
    private String isMarried;
    private String age;
    private String height;
    private String bloodType;

    public int getProfileId() {
        return profileId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getIsMarried() {
        return isMarried;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getBloodType() {
        return bloodType;
    }
}
