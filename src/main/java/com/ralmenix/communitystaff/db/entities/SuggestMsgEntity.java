package com.ralmenix.communitystaff.db.entities;

/**
 * One entry of the feedback chat: msgType true is the product manager's (left), false the user's.
 */
public class SuggestMsgEntity {
    private String name;
    private String date;
    private String text;
    private boolean msgType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }
}
