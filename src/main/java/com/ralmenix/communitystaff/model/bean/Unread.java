/*
 * Mutable record of one entry: a title, content, a long date, an int type and an int unread count,
 * each with a getter and setter; id and jid can be set but have no getters here.
 */
package com.ralmenix.communitystaff.model.bean;

public class Unread {
    private String id;
    private String jid;
    private String title;
    private String content;
    private long date;
    private int type;
    /**
     * An int count rather than a flag, so it can hold any number.
     */
    private int unread;

    public void setId(String id) {
        this.id = id;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
