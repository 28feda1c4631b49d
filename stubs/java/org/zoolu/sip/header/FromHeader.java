// Stand-in for MjSip's org.zoolu.sip.header.FromHeader: the From header of a message.
package org.zoolu.sip.header;

import org.zoolu.sip.address.NameAddress;

public class FromHeader {
	private final javax.sip.header.FromHeader header;

	public FromHeader(javax.sip.header.FromHeader header) {
		this.header = header;
	}

	public NameAddress getNameAddress() {
		return new NameAddress(header.getAddress());
	}
}
