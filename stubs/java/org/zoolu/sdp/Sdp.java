// Part of the stand-in for MjSip's org.zoolu.sdp: the javax.sdp factory that builds and parses every field.
package org.zoolu.sdp;

import javax.sdp.SdpFactory;

class Sdp {
	static final SdpFactory factory = SdpFactory.getInstance();

	static RuntimeException fail(Exception e) {
		return new IllegalArgumentException("SDP: " + e.getMessage(), e);
	}
}
