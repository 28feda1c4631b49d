/*
 * Response message of type MSG_LEAVE_MESSAGE_RSP, set in the constructor. parseBody and
 * constructBody are empty, so no body is read or written.
 */
package com.ralmenix.talkback.xml.message;

import android.sax.RootElement;

import com.ralmenix.talkback.xml.common.AbstractRsp;

import org.xmlpull.v1.XmlSerializer;

public class LeaveMessageRsp extends AbstractRsp {

    public LeaveMessageRsp() {
        super();
        this.msgType = "MSG_LEAVE_MESSAGE_RSP";
    }

    @Override
    protected void parseBody(RootElement message) {
    }

    @Override
    protected void constructBody(XmlSerializer serializer) {
    }

}
