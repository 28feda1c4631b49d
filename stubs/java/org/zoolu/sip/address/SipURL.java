// Stand-in for MjSip's org.zoolu.sip.address.SipURL: the user and host of a SIP URI.
package org.zoolu.sip.address;

import javax.sip.address.SipURI;
import javax.sip.address.URI;

public class SipURL {
	private final URI uri;

	public SipURL(URI uri) {
		this.uri = uri;
	}

	public String getHost() {
		return uri instanceof SipURI ? ((SipURI) uri).getHost() : null;
	}

	public String getUserName() {
		return uri instanceof SipURI ? ((SipURI) uri).getUser() : null;
	}

	@Override
	public String toString() {
		return uri.toString();
	}
}
