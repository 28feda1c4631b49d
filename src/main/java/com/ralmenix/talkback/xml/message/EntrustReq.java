/*
 * Request message of type MSG_ENTRUST_REQ whose body is a single INFO element carrying the start
 * time, end time and status as attributes. parseBody is empty, so nothing is read back from an
 * incoming body.
 */
package com.ralmenix.talkback.xml.message;

import android.sax.RootElement;

import com.ralmenix.talkback.xml.common.AbstractReq;

import org.xmlpull.v1.XmlSerializer;

public class EntrustReq extends AbstractReq {

    public static final String STATUS = "Status";

    public static final String START_TIME = "StartTime"; // 开始时间

    public static final String END_TIME = "EndTime"; // 结束时间

    private int status;

    private long starttime; // 定时开始时间

    private long endtime; // 定时结束时间

    public EntrustReq() {
        super();
        this.msgType = "MSG_ENTRUST_REQ";
    }

    @Override
    protected void parseBody(RootElement message) {
    }

    @Override
    protected void constructBody(XmlSerializer serializer) throws Exception {
        // Values are written as decimal strings in StartTime, EndTime, Status order. For example,
        // starttime 100, endtime 200 and status 1 give StartTime="100" EndTime="200" Status="1",
        // and unset fields write "0".
        serializer.startTag("", "INFO");
        serializer.attribute("", START_TIME, String.valueOf(starttime));
        serializer.attribute("", END_TIME, String.valueOf(endtime));
        serializer.attribute("", STATUS, String.valueOf(status));
        serializer.endTag("", "INFO");
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

}
