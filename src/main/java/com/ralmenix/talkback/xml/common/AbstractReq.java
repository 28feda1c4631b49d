/*
 * Request messages. fromXml registers listeners that copy the version and header texts into the
 * fields, lets the subclass add its body listeners, then parses. toXml writes the version and
 * header as attributes, assigns a sequence if none is set, and appends the subclass body.
 */
package com.ralmenix.talkback.xml.common;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 请求类
 * 
 */
public abstract class AbstractReq extends AbstractMessage {

	public void fromXml(String xml) throws Exception {
		RootElement rootElement = new RootElement(MESSAGE);
		rootElement.getChild(VERSION).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				setVersion(body);
			}
		});
		vailidString(version, VERSION);
		Element headElement = rootElement.getChild(HEADER);
		headElement.getChild(MSGTYPE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				setMsgType(body);
			}
		});
		vailidString(msgType, MSGTYPE);
		headElement.getChild(MSGSEQ).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Non-numeric sequence text throws NumberFormatException out of Xml.parse.
				setMsgSeq(Integer.valueOf(body));
			}
		});
		vailidLong(msgSeq, MSGSEQ);
		// Must come before Xml.parse, because listeners registered after parsing never fire.
		parseBody(rootElement);
		Xml.parse(xml, rootElement.getContentHandler());
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument(CHARSET, true);
			serializer.startTag(NS, MESSAGE);
			serializer.attribute(NS, VERSION, version);

			serializer.startTag(NS, HEADER);
			serializer.attribute(NS, MSGTYPE, msgType);
			if (msgSeq == 0) {
				// The generated number is kept in the field, so repeated toXml calls reuse the
				// same sequence.
				msgSeq = SeqGenerator.next();
			}
			serializer.attribute(NS, MSGSEQ, String.valueOf(msgSeq));
			serializer.endTag(NS, HEADER);

			constructBody(serializer);

			serializer.endTag(NS, MESSAGE);
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			// Checked serializer and body exceptions are rethrown unchecked, so toXml declares
			// none.
			throw new RuntimeException(e);
		}
	}
}
