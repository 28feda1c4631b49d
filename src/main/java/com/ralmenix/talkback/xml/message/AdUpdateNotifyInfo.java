/*
 * Parses an adUpdateNotifyInfo XML string that announces ad content to download for one ad slot.
 * fromXml wires Android SAX listeners onto a fresh RootElement, and plain text children go
 * straight into string fields. The adUpdateEntries start creates the list, and each adUpdateEntry
 * start creates an AdUpdateEntry, appends it and leaves it in the ad field, so the contentId,
 * priority and location listeners that fire next can fill it. The shared ad field ties the nested
 * listeners together and only makes sense during a parse. test() parses a two-entry sample and
 * logs every value.
 */
package com.ralmenix.talkback.xml.message;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.ralmenix.talkback.utils.Logger;
import com.ralmenix.talkback.xml.bean.AdUpdateEntry;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.zoolu.tools.Assert;

/**
 * <b>远程广告下载通知结构定义</b></br>
 * <ul>
 * <li>根元素名称</li>
 * <table border=1>
 * <tr>
 * <td>adUpdateNotifyInfo</td>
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
 * <tr>
 * <td>adSlotId</td>
 * <td>String</td>
 * <td>广告位ID</td>
 * </tr>
 * <tr>
 * <td>adUpdateEntries</td>
 * <td>List</td>
 * <td>广告实体信息</td>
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
 * <td>固定为"addownload"</td>
 * </tr>
 * </table>
 * <li>示例</li>
 * 
 * <pre>
 * {@code
 * <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
 * <adUpdateNotifyInfo>
 *   <serviceType>notify</serviceType>
 *   <msgType>addownload</msgType>
 *   <advertiseNumber>+862099990001</advertiseNumber>
 *   <adSlotId>广告位ID</adSlotId>
 * 	 <adUpdateEntries>
 *       <adUpdateEntry>
 *          <contentId>12345</contentId>
 *          <priority>2</priority>
 *          <location>http://adserver.com/path/a.avi</location> 
 *       </adUpdateEntry>
 *       ...
 * 	 </adUpdateEntries>
 * </adUpdateNotifyInfo>
 * }
 * </pre>
 * </ul>
 */
public class AdUpdateNotifyInfo {
    public static final String NS = "";
    public static final String CHARSET = "UTF-8";
    
    public static final String PARAMETER_ILLEGAL = "参数错误：";
    
    public static final String NAME = "adUpdateNotifyInfo";
    // serviceType
    public static final String SERVICE_TYPE = "serviceType";
    // msgType
    public static final String MSG_TYPE = "msgType";
    // advertiseNumber
    public static final String ADVERTISE_NUMBER = "advertiseNumber";
    // adSlotId
    public static final String AD_SLOT_ID = "adSlotId";
    // adUpdateEntries
    public static final String AD_UPDATE_ENTRIES = "adUpdateEntries";
    // adUpdateEntry
    public static final String AD_UPDATE_ENTRY = "adUpdateEntry";
    // ad content id
    public static final String CONTENT_ID = "contentId";
    // ad priority
    public static final String PRIORITY = "priority";
    // ad download location
    public static final String LOCATION = "location";
    
    private String serviceType = "";
    private String msgType = "";
    private String advertiseNumber = "";
    private String adSlotId = "";
    /**
     * Null until an adUpdateEntries element is parsed. A document without one leaves it null, so
     * getAdUpdateEntries can return null.
     */
    private ArrayList<AdUpdateEntry> adUpdateEntries;
    
    /**
     * Listeners are registered on a new RootElement on each call, so calls don't share handlers.
     * Field values from an earlier call remain unless the new document overwrites them. Errors
     * from Xml.parse reach the caller.
     */
    public void fromXml(String xml) throws Exception{
        RootElement root = new RootElement(NAME);
        root.getChild(SERVICE_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setServiceType(body);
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
        root.getChild(AD_SLOT_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setAdSlotId(body);
            }
        });
        Element adsElement = root.getChild(AD_UPDATE_ENTRIES);
        adsElement.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                // The list is created here rather than at declaration, so each adUpdateEntries
                // element starts a new list. If the element appears twice, only the entries of the
                // last one are kept.
                adUpdateEntries = new ArrayList<AdUpdateEntry>();
            }
        });
        Element adElement =  adsElement.getChild(AD_UPDATE_ENTRY);
        adElement.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                // The entry is added before its children are read, and the later text listeners
                // mutate this same object through ad. The list therefore already holds it when
                // contentId, priority and location arrive. Entries follow document order, e.g.
                // 12345 then 12346 in test().
                ad = new AdUpdateEntry();
                adUpdateEntries.add(ad);
            }
        });
        // These listeners are attached only under adUpdateEntry inside adUpdateEntries, so a
        // contentId anywhere else in the document is not read into ad.
        adElement.getChild(CONTENT_ID).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                ad.setContentId(body);
            }
        });
        adElement.getChild(PRIORITY).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                // Integer.valueOf needs plain decimal digits with an optional sign. "2" gives 2,
                // but surrounding whitespace or an empty body makes it throw NumberFormatException
                // from inside the listener.
                ad.setPriority(Integer.valueOf(body));
            }
        });
        adElement.getChild(LOCATION).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                ad.setLocation(body);
            }
        });
        Xml.parse(xml, root.getContentHandler());
    }
    
    /**
     * Current entry being filled. It is set at each adUpdateEntry start, read by that entry's
     * child listeners, and keeps pointing at the last entry after parsing.
     */
    private AdUpdateEntry ad;
    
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

    public String getAdSlotId() {
        return adSlotId;
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public ArrayList<AdUpdateEntry> getAdUpdateEntries() {
        return adUpdateEntries;
    }

    public void setAdUpdateEntries(ArrayList<AdUpdateEntry> adUpdateEntries) {
        this.adUpdateEntries = adUpdateEntries;
    }

    public static void test(){
        AdUpdateNotifyInfo info = new AdUpdateNotifyInfo();
        try {
            info.fromXml("<adUpdateNotifyInfo><serviceType>notify</serviceType><msgType>addownload</msgType><advertiseNumber>+862099990001</advertiseNumber><adSlotId>广告位ID</adSlotId><adUpdateEntries><adUpdateEntry><contentId>12345</contentId><priority>2</priority><location>http://adserver.com/path/a.avi</location></adUpdateEntry><adUpdateEntry><contentId>12346</contentId><priority>3</priority><location>http://adserver.com/path/b.avi</location></adUpdateEntry></adUpdateEntries></adUpdateNotifyInfo>");
            Logger.i("test", info.getAdvertiseNumber());
            Logger.i("test", info.getMsgType());
            Logger.i("test", info.getServiceType());
            Logger.i("test", info.getAdSlotId());
            // Iterates the list directly, which works because the sample contains adUpdateEntries;
            // without that element the list would be null.
            for(AdUpdateEntry e : info.getAdUpdateEntries()){
                Logger.i("test", e.getContentId());
                Logger.i("test", e.getLocation());
                Logger.i("test", String.valueOf(e.getPriority()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
