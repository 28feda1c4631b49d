// Stand-in for MjSip's org.zoolu.sdp.MediaDescriptor: one media block ("m=", optional "c=", "a=" lines).
package org.zoolu.sdp;

import java.util.Iterator;
import java.util.Vector;

/**
 * Holds one media field, an optional connection and an editable attribute list, which toString
 * prints in that order; a null attribute list becomes an empty one.
 */
public class MediaDescriptor {
	private final MediaField media;
	private final ConnectionField connection;
	private final Vector<AttributeField> attributes;

	public MediaDescriptor(MediaField media, ConnectionField connection, Vector<AttributeField> attributes) {
		this.media = media;
		this.connection = connection;
		this.attributes = attributes != null ? attributes : new Vector<AttributeField>();
	}

	public MediaField getMedia() {
		return media;
	}

	public ConnectionField getConnection() {
		return connection;
	}

	/** The live list: changes show in toString(). */
	public Vector<AttributeField> getAttributes() {
		return attributes;
	}

	public AttributeField getAttribute(String name) {
		for (AttributeField a : attributes)
			if (a.getAttributeName().equals(name))
				return a;
		return null;
	}

	public MediaDescriptor addAttribute(AttributeField attribute) {
		attributes.add(attribute);
		return this;
	}

	/** Drops the direction attributes (sendrecv, sendonly, recvonly, inactive). */
	public void removeDirect() {
		for (Iterator<AttributeField> it = attributes.iterator(); it.hasNext();) {
			String name = it.next().getAttributeName();
			if (name.equals("sendrecv") || name.equals("sendonly") || name.equals("recvonly") || name.equals("inactive"))
				it.remove();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(media.toString());
		if (connection != null)
			sb.append(connection);
		for (AttributeField a : attributes)
			sb.append(a);
		return sb.toString();
	}
}
