/*
 * Mutable bean for a contact or room row. ChatDAO.getContactByJid fills most fields from the
 * contacts table and leaves them at their defaults when no row exists. Phone, avatar, avatar
 * bitmap, status message, last message and last date have setters but no getters.
 */
package com.ralmenix.communitystaff.db.entities;

import android.graphics.Bitmap;

public class Contact {
    private String jid;
    private String alias;
    private String groupName;
    private String statusMode;
    private String statusMessage;
    private String lastmessage;
    /**
     * Filled from last_date by getContactByJid; stays 0 when the contact row is absent.
     */
    private long lastDate;
    private String avatarUrl;
    private int newMessageCounts;
    private String phone;
    private String avatar;
    /**
     * Holds a decoded Bitmap in memory, unlike the avatar string fields.
     */
    private Bitmap avatarBmp;
    /**
     * getContactByJid sets this to true only when the stored is_chatroom value is 1.
     */
    private boolean chatRoom;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getStatusMode() {
        return statusMode;
    }

    public void setStatusMode(String statusMode) {
        this.statusMode = statusMode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setLastmessage(String lastmessage) {
        this.lastmessage = lastmessage;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getNewMessageCounts() {
        return newMessageCounts;
    }

    public void setNewMessageCounts(int newMessageCounts) {
        this.newMessageCounts = newMessageCounts;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarBmp(Bitmap avatarBmp) {
        this.avatarBmp = avatarBmp;
    }

    public boolean isChatRoom() {
        return chatRoom;
    }

    public void setChatRoom(boolean chatRoom) {
        this.chatRoom = chatRoom;
    }
}
