// Stand-in for MjSip's org.zoolu.sip.header.StatusLine: the code and reason of a response.
package org.zoolu.sip.header;

public class StatusLine {
	private final int code;
	private final String reason;

	public StatusLine(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	public int getCode() {
		return code;
	}

	public String getReason() {
		return reason;
	}
}
