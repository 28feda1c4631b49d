/*
 * Builds a GET IQ that asks for the current user's chat rooms; the payload is an empty query
 * element in the namespace that the reply classes share.
 */
package com.ralmenix.communitystaff.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;

public class GetMyMucsRequestIq extends IQ {
	public static final String ELEMEMT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.GetMyMucsIq";

	public GetMyMucsRequestIq() {
		super();
		this.setType(IQ.Type.GET);
	}
	
	private String query = "";
	
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<" + ELEMEMT + " xmlns=\"" + NAMESPACE + "\"");
		// The element closes itself, so the request carries no parameters.
		buf.append(" />");
		return buf.toString();
	}

}
