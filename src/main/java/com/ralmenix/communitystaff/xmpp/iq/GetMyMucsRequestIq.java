/*
 * Builds a get-type IQ that asks for the requester's rooms in the GetMyMucsIq namespace.
 * getChildElementXML always writes an empty query element. The reply comes back as
 * GetMyMucsResponseIq.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

public class GetMyMucsRequestIq extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.GetMyMucsIq";

	private String query = "";

	public GetMyMucsRequestIq() {
		setType(IQ.Type.GET);
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		// The element is self-closing and has no content; only the namespace tells the server what
		// is asked.
		buf.append("<query xmlns=\"").append(NAMESPACE).append("\" />");
		return buf.toString();
	}
}
