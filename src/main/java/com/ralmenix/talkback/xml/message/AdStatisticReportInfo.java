/*
 * Builds the adStatisticReportInfo XML report of ad playback statistics from fields set through
 * setters. toXml streams the document through an XmlPullParser serializer into a StringWriter:
 * first four fixed string elements, then a statistic element holding one statisticResultEntry per
 * item in the results list. serviceType and msgType default to "report" and "advertise", and
 * userId and advertiseNumber default to "". results stays null until setResults is called. The
 * class only serializes and has no parse method; test() fills two entries and logs the output.
 */
package com.ralmenix.talkback.xml.message;

import android.util.Xml;

import com.ralmenix.talkback.utils.Logger;
import com.ralmenix.talkback.xml.bean.StatisticResultEntry;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * <b>广告播放统计信息上报</b>
 * <ul>
 * <li>根元素名称</li>
 * <table border=1>
 * <tr>
 * <td>adStatisticReportInfo</td>
 * </tr>
 * </table>
 * 
 * <li>子元素</li>
 * <table border=1>
 * <tr>
 * <td><b>元素名</b></td>
 * <td><b>数据类型</b></td>
 * <td><b>描述</b></td>
 * </tr>
 * <tr>
 * <td>serviceType</td>
 * <td>String</td>
 * <td>服务类型</td>
 * </tr>
 * <tr>
 * <td>msgType</td>
 * <td>String</td>
 * <td>消息类型</td>
 * </tr>
 * <tr>
 * <td>userId</td>
 * <td>String</td>
 * <td>用户有效标识</td>
 * </tr>
 * <tr>
 * <td>advertiseNumber</td>
 * <td>String</td>
 * <td>设备号</td>
 * </tr>
 * </table>
 * <li>字段说明</li>
 * <table border=1>
 * <tr>
 * <td><b>字段</b></td>
 * <td><b>描述</b></td>
 * <td><b>备注</b></td>
 * </tr>
 * <tr>
 * <td>serviceType</td>
 * <td>服务类型</td>
 * <td>默认为"report"</td>
 * </tr>
 * <tr>
 * <td>msgType</td>
 * <td>消息类型</td>
 * <td>默认为"advertise"</td>
 * </tr>
 * </table>
 * <li>示例</li>
 * 
 * <pre>
 * {@code
 * <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
 * <adStatisticReportInfo>
 *   <serviceType>report</serviceType>
 *   <msgType>advertise</msgType>
 *   <userId>用户标识</userId>
 *   <advertiseNumber>+862099990001</advertiseNumber>
 * 	 <statistic>
 *       <statisticResultEntry>
 *          <adSlotId>广告位ID</adSlotId>
 *          <contentId>广告内容ID</contentId>
 *          <impressNumber>5</impressNumber>
 *          <alive>true</alive>
 *       </statisticResultEntry>
 *       ...
 * 	 </statistic>
 * </adStatisticReportInfo>
 * }
 * </pre>
 * </ul>
 */
public class AdStatisticReportInfo {
    public static final String NS = "";
    public static final String CHARSET = "UTF-8";
    
    public static final String PARAMETER_ILLEGAL = "参数错误：";
    
    public static final String NAME = "adStatisticReportInfo";
    // serviceType
    public static final String SERVICE_TYPE = "serviceType";
    // msgType
    public static final String MSG_TYPE = "msgType";
    // userId
    public static final String USER_ID = "userId";
    // advertiseNumber
    public static final String ADVERTISE_NUMBER = "advertiseNumber";
    // statistic
    public static final String STATISTIC = "statistic";
    // statisticResultEntry
    public static final String STATISTIC_RESULT_ENTRY = "statisticResultEntry";
    // adSlotId
    public static final String AD_SLOT_ID = "adSlotId";
    // contentId
    public static final String CONTENT_ID = "contentId";
    // impressNumber
    public static final String IMPRESS_NUMBER = "impressNumber";
    // alive
    public static final String ALIVE = "alive";
    
    /**
     * These defaults are written as-is when the setters are not called, so a new instance already
     * carries the report/advertise type pair.
     */
    private String serviceType = "report";
    private String msgType = "advertise";
    private String userId="";
    private String advertiseNumber = "";
    /**
     * Null until setResults is called, and toXml treats null like an empty list. The list is held
     * by reference, so later changes by the caller show up in the next toXml.
     */
    private ArrayList<StatisticResultEntry> results;
    
    /**
     * Returns the whole document as one string, or "" if the serializer throws. The exception is
     * only printed, so callers see an empty string rather than an error. Element order is fixed
     * and matches the sample in the class doc.
     */
    public String toXml(){
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            // setOutput must come before startDocument. The StringWriter is read only after
            // endDocument has closed the tags and flushed the output.
            serializer.setOutput(writer);
            // <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
            serializer.startDocument(CHARSET, true);
            serializer.startTag(NS, NAME);
            serializer.startTag(NS, SERVICE_TYPE);
            serializer.text(serviceType);
            serializer.endTag(NS, SERVICE_TYPE);
            serializer.startTag(NS, MSG_TYPE);
            serializer.text(msgType);
            serializer.endTag(NS, MSG_TYPE);
            serializer.startTag(NS, USER_ID);
            serializer.text(userId);
            serializer.endTag(NS, USER_ID);
            serializer.startTag(NS, ADVERTISE_NUMBER);
            serializer.text(advertiseNumber);
            serializer.endTag(NS, ADVERTISE_NUMBER);
            
            // The statistic element is always written; when results is null or empty it is emitted
            // with no child entries.
            serializer.startTag(NS, STATISTIC);
            if(results != null){
                for(StatisticResultEntry entry : results){
                    serializer.startTag(NS, STATISTIC_RESULT_ENTRY);
                    serializer.startTag(NS, AD_SLOT_ID);
                    serializer.text(entry.getAdSlotId());
                    serializer.endTag(NS, AD_SLOT_ID);
                    serializer.startTag(NS, CONTENT_ID);
                    serializer.text(entry.getContentId());
                    serializer.endTag(NS, CONTENT_ID);
                    serializer.startTag(NS, IMPRESS_NUMBER);
                    // Numbers and booleans are turned into text here: impressNumber 5 becomes "5",
                    // alive true becomes "true" and alive false becomes "false".
                    serializer.text(String.valueOf(entry.getImpressNumber()));
                    serializer.endTag(NS, IMPRESS_NUMBER);
                    serializer.startTag(NS, ALIVE);
                    serializer.text(entry.isAlive() ? "true":"false");
                    serializer.endTag(NS, ALIVE);
                    serializer.endTag(NS, STATISTIC_RESULT_ENTRY);
                }
            }
            serializer.endTag(NS, STATISTIC);
            
            serializer.endTag(NS, NAME);
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Reached only after an exception in the try block, and any partial output in writer is
        // discarded.
        return "";
    }

    public String getServiceType() {
        return serviceType;
    }
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
    public String getMsgType() {
        return msgType;
    }
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAdvertiseNumber() {
        return advertiseNumber;
    }

    public void setAdvertiseNumber(String advertiseNumber) {
        this.advertiseNumber = advertiseNumber;
    }

    public ArrayList<StatisticResultEntry> getResults() {
        return results;
    }

    /**
     * Stores the caller's list itself. toXml walks it in list order, so entries appear in the XML
     * in insertion order.
     */
    public void setResults(ArrayList<StatisticResultEntry> results) {
        this.results = results;
    }
    
    /**
     * Builds two entries (impressNumber 5 with alive true, impressNumber 6 with alive false) and
     * logs the result, which therefore holds two statisticResultEntry elements in that order.
     */
    public static void test(){
        AdStatisticReportInfo info = new AdStatisticReportInfo();
        info.setServiceType("report");
        info.setMsgType("advertise");
        info.setUserId("用户标识");
        info.setAdvertiseNumber("+862099990001");
        ArrayList<StatisticResultEntry> results = new ArrayList<StatisticResultEntry>();
        StatisticResultEntry e = new StatisticResultEntry();
        e.setAdSlotId("广告位ID");
        e.setAlive(true);
        e.setContentId("广告内容ID");
        e.setImpressNumber(5);
        results.add(e);
        e = new StatisticResultEntry();
        e.setAdSlotId("广告位ID2");
        e.setAlive(false);
        e.setContentId("广告内容ID2");
        e.setImpressNumber(6);
        results.add(e);
        info.setResults(results);
        Logger.i("test", info.toXml());
    }
}
