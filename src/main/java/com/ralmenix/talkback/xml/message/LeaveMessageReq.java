/*
 * Request message of type MSG_LEAVE_MESSAGE_REQ, set in the constructor. parseBody and
 * constructBody are empty, so no body is read or written.
 */
package com.ralmenix.talkback.xml.message;

import android.sax.RootElement;

import com.ralmenix.talkback.xml.common.AbstractReq;

import org.xmlpull.v1.XmlSerializer;

public class LeaveMessageReq extends AbstractReq {

    public LeaveMessageReq() {
        super();
        this.msgType = "MSG_LEAVE_MESSAGE_REQ";
    }

    @Override
    protected void parseBody(RootElement message) {
    }

    @Override
    protected void constructBody(XmlSerializer serializer) {
    }

}
