/*
 * Picks out the reply to one outgoing request. It accepts only GetMucMembersResponseIq packets
 * whose packet ID equals the ID of the IQ it was built with.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class GetMucMembersResponseIqFilter implements PacketFilter {

	private IQ srcIq;

	public GetMucMembersResponseIqFilter(IQ _src) {
		srcIq = _src;
	}

	@Override
	public boolean accept(Packet packet) {
		// The request's ID is read at each call, so the filter must be built from the same IQ
		// object that is sent.
		return packet instanceof GetMucMembersResponseIq
				&& packet.getPacketID().equals(srcIq.getPacketID());
	}

}
