/*
 * Mutable bean for a chat room in the local list: its jid, display name, last activity time,
 * unread message count and member count. Every field is read and written through plain getters and
 * setters, and nothing here enforces a value range.
 */
package com.ralmenix.communitystaff.db.entities;

public class ChatRoom {
    private String jid;
    private String naturalName;
    private long lastDate;
    private int newMessageCounts;
    private int members;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNaturalName() {
        return naturalName;
    }

    public void setNaturalName(String naturalName) {
        this.naturalName = naturalName;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public int getNewMessageCounts() {
        return newMessageCounts;
    }

    public void setNewMessageCounts(int newMessageCounts) {
        this.newMessageCounts = newMessageCounts;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }
}
