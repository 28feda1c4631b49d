/*
 * Parses an adStatisticNotifyInfo XML string into three string fields using Android's SAX element
 * listeners. fromXml registers one end-of-text listener for each direct child of the root and then
 * runs Xml.parse. Each listener stores the element text through the matching setter, so the fields
 * are filled only as a side effect of parsing. serviceType and msgType are also passed to a
 * hasText check right after being stored, while advertiseNumber is stored unchecked. test() feeds
 * a fixed sample document and logs the three values.
 */
package com.ralmenix.talkback.xml.message;

import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.ralmenix.talkback.utils.Logger;

import org.zoolu.tools.Assert;

/**
 * <b>通知广告播发结果结构定义</b></br>
 * <ul>
 * <li>根元素名称</li>
 * <table border=1>
 * <tr>
 * <td>adStatisticNotifyInfo</td>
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
 * <td>advertiseNumber</td>
 * <td>String</td>
 * <td>广告部民服务编号</td>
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
 * <td>固定为"notify"</td>
 * </tr>
 * <tr>
 * <td>msgType</td>
 * <td>消息类型</td>
 * <td>固定为"adstatics"</td>
 * </tr>
 * </table>
 * <li>示例</li>
 * 
 * <pre>
 * {@code
 * <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
 * <adStatisticNotifyInfo>
 *   <serviceType>notify</serviceType>
 *   <msgType>adstatics</msgType>
 *   <advertiseNumber>+862099990001</advertiseNumber>
 * </adStatisticNotifyInfo>
 * }
 * </pre>
 * </ul>
 */
public class AdStatisticNotifyInfo {
    public static final String NS = "";
    public static final String CHARSET = "UTF-8";
    
    public static final String PARAMETER_ILLEGAL = "参数错误：";
    
    public static final String NAME = "adStatisticNotifyInfo";
    // serviceType
    public static final String SERVICE_TYPE = "serviceType";
    // msgType
    public static final String MSG_TYPE = "msgType";
    // advertiseNumber
    public static final String ADVERTISE_NUMBER = "advertiseNumber";
    
    /**
     * All three fields start as empty strings. A child element missing from the parsed XML leaves
     * its field at "" because its listener never runs.
     */
    private String serviceType = "";
    private String msgType = "";
    
    private String advertiseNumber = "";
    
    /**
     * Builds a fresh RootElement on each call, so listeners never pile up across calls, and only
     * fields whose elements appear in the new document are overwritten. Only direct children of an
     * adStatisticNotifyInfo root are matched, and other elements are skipped. Exceptions from
     * Xml.parse propagate to the caller.
     */
    public void fromXml(String xml) throws Exception{
        RootElement root = new RootElement(NAME);
        root.getChild(SERVICE_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setServiceType(body);
                // The check runs after the setter, so the field already holds the text even if the
                // check rejects it.
                vailidString(serviceType,SERVICE_TYPE);
            }
        });
        root.getChild(MSG_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setMsgType(body);
                vailidString(msgType,MSG_TYPE);
            }
        });
        root.getChild(ADVERTISE_NUMBER).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setAdvertiseNumber(body);
            }
        });
        Xml.parse(xml, root.getContentHandler());
    }
    
    /**
     * Passes the value to Assert.hasText with a message made of PARAMETER_ILLEGAL plus the element
     * name, e.g. "参数错误：msgType".
     */
    private void vailidString(String value,String name){
        Assert.hasText(value, PARAMETER_ILLEGAL + name);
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
    
    public String getAdvertiseNumber() {
        return advertiseNumber;
    }

    public void setAdvertiseNumber(String advertiseNumber) {
        this.advertiseNumber = advertiseNumber;
    }

    /**
     * Parses a one-line sample with no XML declaration and logs advertiseNumber, msgType and
     * serviceType in that order. Parse failures are only printed.
     */
    public static void test(){
        AdStatisticNotifyInfo info = new AdStatisticNotifyInfo();
        try {
            info.fromXml("<adStatisticNotifyInfo><serviceType>notify</serviceType><msgType>adstatics</msgType><advertiseNumber>+862099990001</advertiseNumber></adStatisticNotifyInfo>");
            Logger.i("test", info.getAdvertiseNumber());
            Logger.i("test", info.getMsgType());
            Logger.i("test", info.getServiceType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
