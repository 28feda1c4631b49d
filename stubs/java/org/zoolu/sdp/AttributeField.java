// Stand-in for MjSip's org.zoolu.sdp.AttributeField: an "a=" line, a javax.sdp Attribute.
package org.zoolu.sdp;

import javax.sdp.Attribute;
import javax.sdp.SdpException;

public class AttributeField {
	final Attribute field;

	AttributeField(Attribute field) {
		this.field = field;
	}

	/**
	 * The whole string becomes the name; MjSip splits it at the first colon.
	 */
	public AttributeField(String name) {
		this(name, null);
	}

	public AttributeField(String name, String value) {
		this(Sdp.factory.createAttribute(name, value));
	}

	public String getAttributeName() {
		try {
			return field.getName();
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public String getAttributeValue() {
		try {
			return field.getValue();
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public void setAttributeName(String name) {
		try {
			field.setName(name);
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	@Override
	public String toString() {
		return field.toString();
	}
}
