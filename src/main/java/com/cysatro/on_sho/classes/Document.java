/*
 * Describes one medical document of a profile as a plain mutable object: setters store their
 * values as given and getters return them. fkProfileId holds the owning profile's id, and nothing
 * here checks that such a profile exists. id is 0 until it is set.
 */
package com.cysatro.on_sho.classes;

/**
 * A medical document of a profile. fileName is the server path, or the local image path before
 * upload. lastUpdate has no setter in use, so it stays null.
 */
public class Document {
    private int id;
    private int fkProfileId;
    private String fileName;
    /**
     * fileType and fileExchanged are free text, and no set of allowed values is enforced here.
     */
    private String fileType;
    private String fileExchanged;
    private String provider;
    /**
     * Only date has a setter; the date and lastUpdate fields are independent of each other.
     */
    private String date;
    private String lastUpdate;

    public Document() {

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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileExchanged() {
        return fileExchanged;
    }

    public void setFileExchanged(String fileExchanged) {
        this.fileExchanged = fileExchanged;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
