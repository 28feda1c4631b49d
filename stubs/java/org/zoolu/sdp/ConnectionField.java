// Stand-in for MjSip's org.zoolu.sdp.ConnectionField: a "c=IN <type> <address>" line, a javax.sdp Connection.
package org.zoolu.sdp;

import javax.sdp.Connection;
import javax.sdp.SdpException;

/**
 * Wraps a javax.sdp Connection; SdpException becomes IllegalArgumentException through Sdp.fail.
 */
public class ConnectionField {
	final Connection field;

	ConnectionField(Connection field) {
		this.field = field;
	}

	public ConnectionField(String addressType, String address) {
		try {
			field = Sdp.factory.createConnection("IN", addressType, address);
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public String getAddress() {
		try {
			return field.getAddress();
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	@Override
	public String toString() {
		return field.toString();
	}
}
