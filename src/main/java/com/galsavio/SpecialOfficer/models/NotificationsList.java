/*
 * Holds one notification's title, date text and whether a response is needed, set together in the
 * constructor and exposed through getters and setters.
 */
package com.galsavio.SpecialOfficer.models;

public class NotificationsList {
    private String Title;
    private String Date;
    /**
     * This is a Boolean object, so it can be null, and unboxing a null from getResponseNeed() into
     * a boolean would throw.
     */
    private Boolean isResponseNeeded;

    public NotificationsList(String Title, String Date, Boolean isResponseNeeded) {
        this.Title = Title;
        this.Date = Date;
        this.isResponseNeeded = isResponseNeeded;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public Boolean getResponseNeed() {
        return isResponseNeeded;
    }

    public void setResponseNeed(Boolean responseNeeded) {
        isResponseNeeded = responseNeeded;
    }
}
