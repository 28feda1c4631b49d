// Stand-in for the customised MjSip's org.zoolu.sip.header.PAssertedIdentityHeader: a P-Asserted-Identity value.
package org.zoolu.sip.header;

public class PAssertedIdentityHeader {
	private final String value;

	public PAssertedIdentityHeader(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
