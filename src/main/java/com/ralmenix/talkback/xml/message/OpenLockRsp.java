/*
 * Response message of type MSG_UNLOCK_RSP, set in the constructor. Both body hooks are empty, so
 * it carries no body content.
 */
package com.ralmenix.talkback.xml.message;

import android.sax.RootElement;

import com.ralmenix.talkback.xml.common.AbstractRsp;

import org.xmlpull.v1.XmlSerializer;

public class OpenLockRsp extends AbstractRsp {

    public OpenLockRsp() {
        super();
        this.msgType = "MSG_UNLOCK_RSP";
    }

    @Override
    protected void parseBody(RootElement message) {
    }

    @Override
    protected void constructBody(XmlSerializer serializer) {
    }

}
