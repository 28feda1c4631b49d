// Stand-in for MjSip's org.zoolu.sdp.OriginField: the "o=" line, a javax.sdp Origin.
package org.zoolu.sdp;

import javax.sdp.Origin;
import javax.sdp.SdpException;

public class OriginField {
	final Origin field;

	OriginField(Origin field) {
		this.field = field;
	}

	public OriginField(String username, String sessId, String sessVersion, String address) {
		try {
			// Non-numeric ids or versions throw NumberFormatException here; MjSip keeps these
			// fields as plain text.
			field = Sdp.factory.createOrigin(username, Long.parseLong(sessId), Long.parseLong(sessVersion), "IN", "IP4", address);
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public String getSessionId() {
		try {
			return String.valueOf(field.getSessionId());
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public String getSessionVersion() {
		try {
			return String.valueOf(field.getSessionVersion());
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public void setSessionVersion(String version) {
		try {
			field.setSessionVersion(Long.parseLong(version));
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	@Override
	public String toString() {
		return field.toString();
	}
}
