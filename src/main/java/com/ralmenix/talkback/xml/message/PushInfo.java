/*
 * Converts a pushInfo message between XML and six fields: a pushed link with its prompt texts and
 * an auto-link flag. fromXml registers Android SAX text listeners on a fresh RootElement and lets
 * Xml.parse fill the fields through the setters. toXml writes the same six elements in a fixed
 * order with an XmlSerializer. When parsed, serviceType and msgType go through a hasText check,
 * while the other fields are taken as given.
 */
package com.ralmenix.talkback.xml.message;

import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;
import org.zoolu.tools.Assert;

/**
 * <b>推送消息结构定义</b></br>
 * <ul>
 * <li>根元素名称</li>
 * <table border=1>
 * <tr>
 * <td>pushInfo</td>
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
 * <td>linkUri</td>
 * <td>String</td>
 * <td>跳转链接接口</td>
 * </tr>
 * <tr>
 * <td>content</td>
 * <td>String</td>
 * <td>跳转链接提示</td>
 * </tr>
 * <tr>
 * <td>description</td>
 * <td>String</td>
 * <td>消息提示</td>
 * </tr>
 * <tr>
 * <td>autoLink</td>
 * <td>int</td>
 * <td>是否自动跳转</td>
 * </tr>
 * </table>
 * <li>示例</li>
 * 
 * <pre>
 * {@code
 * <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
 * <pushInfo>
 *   <serviceType>notify</serviceType>
 *   <msgType>pushLink</msgType>
 *   <linkUri>http://www.baidu.com</linkUri>
 *   <content>baidu</content>
 * 	 <description>点击确认前往baidu页面</description>
 *   <autoLink>1</autoLink>
 * </pushInfo>
 * }
 * </pre>
 * </ul>
 */
public class PushInfo {

    public static final String NS = "";

    public static final String CHARSET = "UTF-8";

    public static final String PARAMETER_ILLEGAL = "参数错误：";

    public static final String NAME = "pushInfo";

    // serviceType
    public static final String SERVICE_TYPE = "serviceType";

    // msgType
    public static final String MSG_TYPE = "msgType";

    // linkUri
    public static final String LINK_URI = "linkUri";

    // content
    public static final String CONTENT = "content";

    // description
    public static final String DESCRIPTION = "description";

    public static final String AUTO_LINK = "autoLink";

    /**
     * toXml writes these defaults when the setters are not called, and fromXml keeps them for
     * absent elements: empty strings and autoLink 0.
     */
    private String serviceType = "";
    private String msgType = "";
    private String linkUri = "";
    private String content = "";
    private String description = "";
    private int autoLink = 0;

    /**
     * Only direct children of a pushInfo root are matched. Unknown elements are skipped, and a
     * missing element leaves its field unchanged. Exceptions from parsing go to the caller.
     */
    public void fromXml(String xml) throws Exception {
        RootElement root = new RootElement(NAME);
        root.getChild(SERVICE_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setServiceType(body);
                // The setter runs first, so serviceType already holds the text when the check is
                // made.
                vailidString(serviceType, SERVICE_TYPE);
            }
        });
        root.getChild(MSG_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setMsgType(body);
                vailidString(msgType, MSG_TYPE);
            }
        });
        root.getChild(LINK_URI).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setLinkUri(body);
            }
        });
        root.getChild(CONTENT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setContent(body);
            }
        });
        root.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setDescription(body);
            }
        });
        root.getChild(AUTO_LINK).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The text is parsed with Integer.valueOf and unboxed into the int field, so "1"
                // gives 1. An empty or non-numeric body throws NumberFormatException.
                setAutoLink(Integer.valueOf(body));
            }
        });
        Xml.parse(xml, root.getContentHandler());
    }

    /**
     * Emits the declaration and then serviceType, msgType, linkUri, content, description and
     * autoLink in that order, with autoLink written as decimal text, e.g. 1 becomes "1". Unlike
     * AdStatisticReportInfo.toXml, a serializer failure is rethrown wrapped in RuntimeException
     * rather than turned into an empty string.
     */
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            // The StringWriter is read only after endDocument, which closes open tags and flushes
            // the serializer.
            serializer.setOutput(writer);

            // <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
            serializer.startDocument(CHARSET, true);
            // A fresh instance writes empty serviceType and msgType elements, and fromXml would
            // hand those empty texts to the hasText check.
            serializer.startTag(NS, NAME);
            serializer.startTag(NS, SERVICE_TYPE);
            serializer.text(serviceType);
            serializer.endTag(NS, SERVICE_TYPE);
            serializer.startTag(NS, MSG_TYPE);
            serializer.text(msgType);
            serializer.endTag(NS, MSG_TYPE);
            serializer.startTag(NS, LINK_URI);
            serializer.text(linkUri);
            serializer.endTag(NS, LINK_URI);
            serializer.startTag(NS, CONTENT);
            serializer.text(content);
            serializer.endTag(NS, CONTENT);
            serializer.startTag(NS, DESCRIPTION);
            serializer.text(description);
            serializer.endTag(NS, DESCRIPTION);
            serializer.startTag(NS, AUTO_LINK);
            serializer.text(String.valueOf(autoLink));
            serializer.endTag(NS, AUTO_LINK);
            serializer.endTag(NS, NAME);
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hands the value to Assert.hasText with PARAMETER_ILLEGAL plus the element name as the
     * message, e.g. "参数错误：serviceType".
     */
    private void vailidString(String value, String name) {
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

    public String getLinkUri() {
        return linkUri;
    }

    public void setLinkUri(String linkUri) {
        this.linkUri = linkUri;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAutoLink() {
        return autoLink;
    }

    public void setAutoLink(int autoLink) {
        this.autoLink = autoLink;
    }

}
