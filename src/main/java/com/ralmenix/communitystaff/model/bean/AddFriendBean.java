/*
 * Friend-request bean whose only setter is for status. ChatDAO serializes the whole bean to JSON
 * into a system message when marking that message handled.
 */
package com.ralmenix.communitystaff.model.bean;

public class AddFriendBean {
    private String jid;
    private String alias;
    private String info;
    private int status;

    public String getJid() {
        return jid;
    }

    public String getAlias() {
        return alias;
    }

    public String getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
