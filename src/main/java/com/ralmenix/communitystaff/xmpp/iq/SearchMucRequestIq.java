/*
 * Builds a get-type IQ in the SearchMUCIQ namespace whose query element holds a fixed
 * one-character text. Replies come back as SearchMucResponseIq.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

public class SearchMucRequestIq extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.SearchMUCIQ";

	public SearchMucRequestIq() {
		setType(IQ.Type.GET);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"").append(NAMESPACE).append("\" >");
		buf.append("c");
		buf.append("</query>");
		return buf.toString();
	}
}
