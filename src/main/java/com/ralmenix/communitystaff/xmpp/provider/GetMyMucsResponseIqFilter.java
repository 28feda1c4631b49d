/*
 * Passes only the reply to one rooms request: the packet must be a GetMyMucsResponseIq whose
 * packet ID equals that of the IQ given to the constructor.
 */
package com.ralmenix.communitystaff.xmpp.provider;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class GetMyMucsResponseIqFilter implements PacketFilter {
	private IQ srcIq;

	public GetMyMucsResponseIqFilter(IQ _src) {
		this.srcIq = _src;
	}

	public boolean accept(Packet packet) {
		boolean is = (packet instanceof GetMyMucsResponseIq && packet.getPacketID().equals(srcIq.getPacketID()));
		return is;
	}
}
