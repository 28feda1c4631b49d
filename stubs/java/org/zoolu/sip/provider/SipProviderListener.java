// Stand-in for MjSip's org.zoolu.sip.provider.SipProviderListener: who gets the messages a SipProvider receives.
package org.zoolu.sip.provider;

import org.zoolu.sip.message.Message;

public interface SipProviderListener {
	void onReceivedMessage(SipProvider sip_provider, Message msg);
}
