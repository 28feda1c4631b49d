// Stand-in for MjSip's org.zoolu.sip.address.NameAddress: a SIP address ("name" <sip:user@host>), a jain-sip Address.
package org.zoolu.sip.address;

import java.text.ParseException;

import javax.sip.address.Address;

import org.zoolu.sip.provider.SipProvider;

public class NameAddress {
	public final Address jain;

	public NameAddress(Address address) {
		jain = address;
	}

	/** Takes "user@host[:port]", "sip:user@host" or "name <sip:...>"; "sip:" is added where no scheme is given. */
	public NameAddress(String str) {
		str = str.trim();
		if (str.indexOf('<') < 0 && !str.matches("(?i)(sips?|tel):.*"))
			str = "sip:" + str;
		try {
			jain = SipProvider.addressFactory.createAddress(str);
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad SIP address: " + str, e);
		}
	}

	public SipURL getAddress() {
		return new SipURL(jain.getURI());
	}

	/** Always in angle brackets: [ "name" ]<uri>. */
	@Override
	public String toString() {
		String name = jain.getDisplayName();
		return (name != null ? "\"" + name + "\" " : "") + "<" + jain.getURI() + ">";
	}
}
