/*
 * Holds one voice clip address and an int time value, each behind a plain getter and setter.
 */
package com.ralmenix.communitystaff.model.bean;

/**
 * 明细信息
 */
public class AddRepairVoiceUnit {
    /**
     * 语音地址
     */
    private String voiceAdr;
    /**
     * Reads as 0 until setTime is called.
     */
    private int time;

    public String getVoiceAdr() {
        return voiceAdr;
    }

    public void setVoiceAdr(String voiceAdr) {
        this.voiceAdr = voiceAdr;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
