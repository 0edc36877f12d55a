package com.cysatro.on_sho.classes;

/**
 * A notice fetched from the server. For a consultation notice the id is empty and content holds
 * the comma-separated ids of the consultations with new answers.
 */
public class NotificationClass {
    private String id;
    private String content;
    private boolean isConsultation;

    /**
     * There are no setters, so all three fields stay as constructed.
     */
    public NotificationClass(String id, String content, boolean isConsultation) {
        this.id = id;
        this.content = content;
        this.isConsultation = isConsultation;
    }

    public String getId() {
        return id;
    }

    /**
     * For a consultation notice this is split on commas, e.g. "12,15" gives consultations 12 and
     * 15.
     */
    public String getContent() {
        return content;
    }

    public boolean notifIsConsultionNotif() {
        return isConsultation;
    }
}
