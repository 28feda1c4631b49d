package com.ralmenix.talkback.sip.net;

import java.io.IOException;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;

public class KeepAliveSip extends KeepAliveUdp {

	/** Sip provider */
	SipProvider sip_provider;

	/** Sip message */
	Message message = null;

	/**
	 * Constructs a new KeepAliveSip to be sended with UDP packets. A new thread
	 * with the KeepAliveSip is istantly started.
	 * 
	 * @param sip_provider
	 *            the SipProvider
	 * @param delta_time
	 *            period in millisecs of the keep-alive
	 */
	public KeepAliveSip(SipProvider sip_provider, long delta_time) {
		// The UDP-level argument is null. Tokens go out through the SipProvider in sendToken
		// instead.
		super(null, delta_time);
		init(sip_provider, null);
		// The thread starts only after init, so the first token sees provider and message already
		// set.
		start();
	}

	/**
	 * Constructs a new KeepAliveSip for customized sip messages. A new thread
	 * with the KeepAliveSip is istantly started.
	 * 
	 * @param sip_provider
	 *            the SipProvider
	 * @param message
	 *            sip message to be sent periodically
	 * @param delta_time
	 *            period in millisecs of the keep-alive
	 */
	public KeepAliveSip(SipProvider sip_provider, Message message, long delta_time) {
		super(null, delta_time);
		init(sip_provider, message);
		start();
	}

	/**
	 * Inits the KeepAliveSip.
	 * 
	 * @param sip_provider
	 *            the SipProvider
	 * @param message
	 *            sip message to be sent periodically
	 */
	private void init(SipProvider sip_provider, Message message) {
		this.sip_provider = sip_provider;
		// With no message given, a bare CRLF is sent as the keep-alive token.
		this.message = (message == null) ? new Message("\r\n") : message;
	}

	/**
	 * Sends a keep-alive message.
	 */
	public void sendToken() throws IOException {
		// Does nothing once stopped or after run() has cleared the provider.
		if (!stop && sip_provider != null) {
			sip_provider.sendMessage(message);
		}
	}

	/**
	 * Runs keep-alive until it is stopped.
	 */
	public void run() {
		super.run();
		// The provider is dropped when the loop ends, so later sendToken calls send nothing.
		sip_provider = null;
	}

	/**
	 * Gets a string representation of the daemon.
	 */
	public String toString() {
		String description = null;
		// After run() ends the provider is null, so this prints "null (Nms)".
		if (sip_provider != null) {
			description = "sip:" + sip_provider.getViaAddress() + ":" + sip_provider.getPort();
		}
		return description + " (" + delta_time + "ms)";
	}
}
