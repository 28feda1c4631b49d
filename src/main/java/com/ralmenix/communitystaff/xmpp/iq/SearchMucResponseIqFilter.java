/*
 * Picks out the reply to one search request. It accepts only SearchMucResponseIq packets whose
 * packet ID matches the ID of the IQ it was built with.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class SearchMucResponseIqFilter implements PacketFilter {

	private IQ srcIq;

	public SearchMucResponseIqFilter(IQ _src) {
		srcIq = _src;
	}

	@Override
	public boolean accept(Packet packet) {
		// The request's ID is read at each call, so the filter must wrap the IQ that is actually
		// sent.
		return packet instanceof SearchMucResponseIq
				&& packet.getPacketID().equals(srcIq.getPacketID());
	}

}
