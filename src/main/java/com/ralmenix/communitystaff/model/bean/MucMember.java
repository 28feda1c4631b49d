/*
 * Mutable bean for one member of a multi-user room. It holds the member's identity fields, the
 * room's jid and an online flag, each with a getter and a setter.
 */
package com.ralmenix.communitystaff.model.bean;

public class MucMember {
    private String jid;
    private String username;
    private String name;
    private String email;
    /**
     * A free string; nothing here restricts its values.
     */
    private String type;
    private String roomJid;
    /**
     * false until a caller sets it.
     */
    private boolean online;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
