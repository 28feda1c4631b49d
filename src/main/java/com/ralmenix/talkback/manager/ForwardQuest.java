/*
 * Mutable holder pairing a request type, one of the QUEST_ constants, with a backward and a
 * forward handle ID; nothing validates the values, so the constructor and setters accept any int.
 * The fields are package-private, so classes in this package can also read and write them directly
 * without the getters and setters.
 */
package com.ralmenix.talkback.manager;

public class ForwardQuest {
    public final static int QUEST_ANSWER_VOICE = 1;//单方接听
    public final static int QUEST_ANSWER = 2;//三方对接
    public final static int QUEST_UNHOLD = 3;//自动解hold
    int questType;//1单方接听，2请求转三方，3请求解hold
    int backwardHandleID;
    int forwardHandleID;

    /**
     * 构造函數
     *
     * @param quest_type 1单方接听，2请求转三方，3请求解hold
     * @param bhid       回相对应的请求申请
     * @param fhid       转发相对应的设备  HoHandle上可以找到
     */
    public ForwardQuest(int quest_type, int bhid, int fhid) {
        this.questType = quest_type;
        this.backwardHandleID = bhid;
        this.forwardHandleID = fhid;
    }

    public int getForwardHandleID() {
        return this.forwardHandleID;
    }

    public void setForwardHandleID(int do_id) {
        this.forwardHandleID = do_id;
    }

    public int getQuestType() {
        return this.questType;
    }

    public void setQuestType(int req_type) {
        this.questType = req_type;
    }

    public int getBackwardHandleID() {
        return this.backwardHandleID;
    }

    public void setBackwardHandleID(int bhid) {
        this.backwardHandleID = bhid;
    }
}
