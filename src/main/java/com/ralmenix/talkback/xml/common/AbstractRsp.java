/*
 * Response messages. They extend the request flow with a RESULT holding a text value and a numeric
 * error code, which default to success. fromXml validates each header value inside its listener,
 * so a bad value throws during parsing, and it accepts RESULT both as attributes and as child
 * elements. toXml writes the header and RESULT as attributes before the subclass body. setError
 * updates both result fields together from an ErrorCode.
 */
package com.ralmenix.talkback.xml.common;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

/**
 * 回复类
 * 
 */
public abstract class AbstractRsp extends AbstractMessage {
	public static final String RESULT = "RESULT";
	public static final String RESULT_VALUE = "Value";
	public static final String ERROR_CODE = "ErrorCode";

	/**
	 * A response that never calls setError serializes as "OK" with code 0.
	 */
	protected String resultValue = ErrorCode.OK.getValue();
	protected int errorCode = ErrorCode.OK.getCode();

	public void fromXml(String xml) throws Exception {
		RootElement rootElement = new RootElement(MESSAGE);
		rootElement.getChild(VERSION).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				setVersion(body);
				vailidString(version, VERSION);
			}
		});

		Element headElement = rootElement.getChild(HEADER);
		headElement.getChild(MSGTYPE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				setMsgType(body);
				vailidString(msgType, MSGTYPE);
			}
		});
		headElement.getChild(MSGSEQ).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The text is parsed as an int and then widened, so values beyond int range throw.
				setMsgSeq(Integer.valueOf(body));
				vailidLong(msgSeq, MSGSEQ);
			}
		});

		Element retElement = rootElement.getChild(RESULT);
		// toXml writes Value and ErrorCode as attributes of RESULT; read that form too.
		retElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// The attribute form is used only when ErrorCode is present, and Value is then
				// read from the same element's attributes.
				if (attributes.getValue(ERROR_CODE) != null) {
					resultValue = attributes.getValue(RESULT_VALUE);
					errorCode = Integer.valueOf(attributes.getValue(ERROR_CODE));
				}
			}
		});
		// Child texts end after the RESULT start tag, so if both forms appear the child element
		// values replace the attribute values.
		retElement.getChild(RESULT_VALUE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				resultValue = body;
			}
		});
		retElement.getChild(ERROR_CODE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				errorCode = Integer.valueOf(body);
			}
		});
		// Body listeners must be attached before parsing starts.
		parseBody(rootElement);

		Xml.parse(xml, rootElement.getContentHandler());
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument(CHARSET, true);
			serializer.startTag(null, MESSAGE);
			serializer.attribute(null, VERSION, version);

			serializer.startTag(null, HEADER);

			serializer.attribute(null, MSGTYPE, msgType);
			// Unlike requests, the sequence is written as it stands, including 0, with no
			// generator.
			serializer.attribute(null, MSGSEQ, String.valueOf(msgSeq));
			serializer.endTag(null, HEADER);

			serializer.startTag(null, RESULT);
			serializer.attribute(null, RESULT_VALUE, resultValue);
			serializer.attribute(null, ERROR_CODE, String.valueOf(errorCode));
			serializer.endTag(null, RESULT);

			constructBody(serializer);

			serializer.endTag(null, MESSAGE);
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setError(ErrorCode errorCode) {
		this.errorCode = errorCode.getCode();
		this.resultValue = errorCode.getValue();
	}

	/**
	 * Example: NOT_FOUND with detail "user" gives code 100400 and value "Not Found: user".
	 */
	public void setError(ErrorCode errorCode, String detail) {
		this.errorCode = errorCode.getCode();
		this.resultValue = errorCode.getValue() + ": " + detail;
	}

	public String getResultValue() {
		return resultValue;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
