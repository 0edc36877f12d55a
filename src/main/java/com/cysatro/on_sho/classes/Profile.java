/*
 * Holds the signed-in user's profile as a plain mutable object. The no-argument constructor leaves
 * id at 0 and every string null, to be filled by setters.
 */
package com.cysatro.on_sho.classes;

/**
 * The signed-in user's profile row. The full constructor takes the columns in table order: id,
 * mobile, username, password, name, family, email.
 */
public class Profile {
    private int id;
    private String mobile;
    private String username;
    /**
     * Stored and returned exactly as passed; nothing here transforms the value.
     */
    private String password;
    /**
     * name and family have getters but no setters, so they are set only by the seven-argument
     * constructor. After the no-argument constructor they stay null.
     */
    private String name;
    private String family;
    private String email;

    public Profile() {

    }

    public Profile(int id, String mobile, String username, String password, String name, String family, String email) {
        this.id = id;
        this.mobile = mobile;
        this.username = username;
        this.password = password;
        this.name = name;
        this.family = family;
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }
}
