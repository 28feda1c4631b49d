// Stand-in for MjSip's org.zoolu.sip.message.SipResponses: standard reason phrases (jain-sip's table).
package org.zoolu.sip.message;

import gov.nist.javax.sip.message.SIPResponse;

public class SipResponses {
	public static String reasonOf(int code) {
		return SIPResponse.getReasonPhrase(code);
	}
}
