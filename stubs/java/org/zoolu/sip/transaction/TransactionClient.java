// Stand-in for the customised MjSip's org.zoolu.sip.transaction.TransactionClient: one request and its responses, a jain-sip ClientTransaction.
package org.zoolu.sip.transaction;

import java.util.TimerTask;

import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.tools.InnerTimerST;

public class TransactionClient implements SipProviderListener {
	private final SipProvider sip_provider;
	private final Message req;
	private final TransactionClientListener listener;
	private final int timeout;
	private boolean done = false;

	/** timeout: ms until onTransTimeout if no final response came. */
	public TransactionClient(SipProvider sip_provider, Message req, TransactionClientListener listener, int timeout) {
		this.sip_provider = sip_provider;
		this.req = req;
		this.listener = listener;
		this.timeout = timeout;
	}

	public void request() {
		try {
			sip_provider.newClientTransaction((Request) req.jain, this).sendRequest();
		} catch (Exception e) {
			System.err.println("TransactionClient: " + e);
			onReceivedMessage(sip_provider, null);
			return;
		}
		// The timer is never cancelled, so it fires even after a final response. The done flag
		// then drops it, as it drops anything after the first final response or timeout.
		InnerTimerST.schedule(new TimerTask() {
			public void run() {
				onReceivedMessage(sip_provider, null);
			}
		}, timeout);
	}

	/** A response of this transaction; null stands for its timeout. */
	public void onReceivedMessage(SipProvider provider, Message resp) {
		int code;
		synchronized (this) {
			if (done)
				return;
			code = resp != null ? ((Response) resp.jain).getStatusCode() : 0;
			done = code == 0 || code >= 200;
		}
		if (listener == null)
			return;
		if (code == 0)
			listener.onTransTimeout(this);
		else if (code < 200)
			listener.onTransProvisionalResponse(this, resp);
		else if (code < 300)
			listener.onTransSuccessResponse(this, resp);
		else
			listener.onTransFailureResponse(this, resp);
	}
}
