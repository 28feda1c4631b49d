/*
 * Mutable bean describing a chat room as a whole: name, natural name, jid, subject, description,
 * occupant count, user limit and creation date. Unlike the entity bean of the same name, the
 * counts and the date are strings, so callers must parse them before doing arithmetic or
 * comparisons.
 */
package com.ralmenix.communitystaff.model.bean;

public class ChatRoom {
    private String name;
    private String naturalName;
    private String jid;
    private String subject;
    private String description;
    /**
     * Stored as a string, so a caller that needs a number must parse it and handle null or
     * non-numeric text.
     */
    private String occupantsCount;
    private String maxUsers;
    /**
     * Stored as a string, so any date comparison needs parsing first.
     */
    private String creationDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNaturalName() {
        return naturalName;
    }

    public void setNaturalName(String naturalName) {
        this.naturalName = naturalName;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOccupantsCount() {
        return occupantsCount;
    }

    public void setOccupantsCount(String occupantsCount) {
        this.occupantsCount = occupantsCount;
    }

    public String getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(String maxUsers) {
        this.maxUsers = maxUsers;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
}
