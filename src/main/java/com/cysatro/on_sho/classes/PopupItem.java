/*
 * Holds the content of one popup: image and download links, a message, version details, an id and
 * flags for active and advertisement states. Values are set once in the constructor and only read
 * afterwards, as there are no setters.
 */
package com.cysatro.on_sho.classes;

public class PopupItem {
    private String imageLink;
    private String message;
    private String downloadLink;
    /**
     * No constructor argument or method assigns this field, so hasNewVersion() returns false for
     * every instance.
     */
    private boolean hasNewVersion;
    private boolean isActive;
    private boolean isAdvertisment;
    private String versionName;
    private String id;
    private String version;

    /**
     * The advertisement flag comes before the active flag here, the reverse of the field order, so
     * booleans passed in field order would be swapped.
     */
    public PopupItem(
            String imageLink,
            String message,
            String downloadLink,
            boolean isAdvertisment,
            boolean isActive,
            String versionName,
            String id,
            String version) {
        this.imageLink = imageLink;
        this.message = message;
        this.downloadLink = downloadLink;
        this.isActive = isActive;
        this.isAdvertisment = isAdvertisment;
        this.versionName = versionName;
        this.id = id;
        this.version = version;
    }

    public String getImageLink() {
        return imageLink;
    }


    public String getMessage() {
        return message;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isAdvertisment() {
        return isAdvertisment;
    }

    public boolean hasNewVersion() {
        return hasNewVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

}
