// Stand-in for MjSip's org.zoolu.sdp.MediaField: an "m=" line, a javax.sdp Media changed in place.
package org.zoolu.sdp;

import java.util.Vector;

import javax.sdp.Media;
import javax.sdp.SdpException;

public class MediaField {
	final Media field;

	MediaField(Media field) {
		this.field = field;
	}

	public MediaField(String media, int port, int num, String transport, Vector<String> formats) {
		try {
			field = Sdp.factory.createMedia(media, port, num, transport, formats);
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	/**
	 * The string is kept as one format, so "0 8" gives getFormatList() one entry; MjSip splits it
	 * into "0" and "8".
	 */
	public MediaField(String media, int port, int num, String transport, String format) {
		this(media, port, num, transport, new Vector<String>(java.util.Collections.singletonList(format)));
	}

	public String getMedia() {
		try {
			return field.getMediaType();
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public int getPort() {
		try {
			return field.getMediaPort();
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public String getTransport() {
		try {
			return field.getProtocol();
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getFormatList() {
		try {
			Vector<String> formats = field.getMediaFormats(false);
			return formats != null ? formats : new Vector<String>();
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public void setPort(int port, int num) {
		try {
			field.setMediaPort(port);
			field.setPortCount(num);
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	@Override
	public String toString() {
		return field.toString();
	}
}
