/*
 * Base for the protocol's XML messages. It holds the header fields (type, sequence, version) and
 * the element names shared by requests and responses. Subclasses put parseBody and constructBody
 * inside their fromXml and toXml flow: the first registers SAX listeners for body elements on the
 * MESSAGE root, and the second writes body elements after the header.
 */
package com.ralmenix.talkback.xml.common;

import android.sax.RootElement;

import org.xmlpull.v1.XmlSerializer;
import org.zoolu.tools.Assert;

public abstract class AbstractMessage {
	public static final String MESSAGE = "MESSAGE";
	public static final String HEADER = "HEADER";
	public static final String MSGTYPE = "MsgType";
	public static final String MSGSEQ = "MsgSeq";
	public static final String VERSION = "Version";
	public static final String INFO = "INFO";
	public static final String PARAMETER_ILLEGAL = "参数错误：";
	public static final String CHARSET = "UTF-8";
	public static final String NS = "";

	/**
	 * Defaults stay in place until set. A sequence of 0 means unassigned, and AbstractReq.toXml
	 * replaces it with SeqGenerator.next().
	 */
	protected String msgType = "UNDEFIND";
	protected long msgSeq = 0;
	protected String version = "1.0";

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public long getMsgSeq() {
		return msgSeq;
	}

	public void setMsgSeq(long msgSeq) {
		this.msgSeq = msgSeq;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The Assert message is this prefix followed by the parameter name.
	 */
	protected void vailidString(String param, String paramName) {
		Assert.hasText(param, PARAMETER_ILLEGAL + paramName);
	}

	protected void vailidLong(long param, String paramName) {
		// Zero passes, so only negative sequences fail.
		Assert.isTrue(param >= 0, PARAMETER_ILLEGAL + paramName);
	}

	protected abstract void parseBody(RootElement body);

	protected abstract void constructBody(XmlSerializer serializer) throws Exception;
}
