// Stand-in for MjSip's org.zoolu.sip.transaction.TransactionServer: the server side of one request, a jain-sip ServerTransaction.
package org.zoolu.sip.transaction;

import javax.sip.ServerTransaction;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;

public class TransactionServer {
	private final SipProvider sip_provider;
	private final TransactionServerListener listener;
	private ServerTransaction st;

	public TransactionServer(SipProvider sip_provider, Message req, TransactionServerListener listener) {
		this.sip_provider = sip_provider;
		this.listener = listener;
		st = serverTransaction(req);
	}

	/** One that waits for its request, given by onReceivedMessage. */
	public TransactionServer(SipProvider sip_provider, TransactionServerListener listener) {
		this.sip_provider = sip_provider;
		this.listener = listener;
	}

	public void onReceivedMessage(SipProvider provider, Message req) {
		st = serverTransaction(req);
		if (listener != null)
			listener.onTransRequest(this, req);
	}

	public ServerTransaction getServerTransaction() {
		return st;
	}

	public void respondWith(Message resp) {
		try {
			// Before any request is given, st is null and the resulting error is caught here too.
			// Every send error is only printed and never reaches the listener.
			st.sendResponse((Response) resp.jain);
		} catch (Exception e) {
			System.err.println("TransactionServer.respondWith: " + e);
		}
	}

	private ServerTransaction serverTransaction(Message req) {
		if (req.st != null)
			return req.st;
		try {
			return sip_provider.newServerTransaction((Request) req.jain);
		} catch (Exception e) {
			throw new IllegalStateException("no transaction for " + ((Request) req.jain).getMethod() + ": " + e, e);
		}
	}
}
