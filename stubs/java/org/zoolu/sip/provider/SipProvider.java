// Stand-in for the customised MjSip's org.zoolu.sip.provider.SipProvider: a UDP SIP endpoint over a jain-sip (gov.nist) stack.
package org.zoolu.sip.provider;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipListener;
import javax.sip.TimeoutEvent;
import javax.sip.Transaction;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.RouteHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.net.SocketAddress;
import org.zoolu.sip.message.Message;
import org.zoolu.tools.Log;

import gov.nist.javax.sip.ListeningPointExt;
import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

public class SipProvider {
	public static final AddressFactory addressFactory;
	public static final HeaderFactory headerFactory;
	public static final MessageFactory messageFactory;
	private static int count = 0;

	// The gov.nist classes are made here, not by javax.sip.SipFactory, so that they come from this code's class loader
	// (a test sandbox may load javax.* from another one).
	static {
		addressFactory = new AddressFactoryImpl();
		headerFactory = new HeaderFactoryImpl();
		messageFactory = new MessageFactoryImpl();
	}

	private final javax.sip.SipStack stack;
	private final javax.sip.SipProvider provider;
	private final ListeningPoint lp;
	private final String via_addr;
	private SocketAddress outbound_proxy;
	private SipProviderListener request_processor;
	private final Listener listener = new Listener();
	/** Calls by Call-ID: they get the requests inside their dialog and the responses of no transaction. */
	private final Map<String, SipProviderListener> calls = new ConcurrentHashMap<String, SipProviderListener>();

	/** Port 0 takes a free port. */
	public SipProvider(String via_addr, int port, String[] protocols, String ifaddr) {
		this.via_addr = via_addr;
		Properties p = new Properties();
		synchronized (SipProvider.class) {
			p.setProperty("javax.sip.STACK_NAME", "zoolu" + (++count));
		}
		p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
		p.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
		p.setProperty("gov.nist.javax.sip.STACK_LOGGER", StackLog.class.getName());
		p.setProperty("gov.nist.javax.sip.SERVER_LOGGER", StackLog.class.getName());
		try {
			if (port == 0) {
				DatagramSocket s = new DatagramSocket(0, InetAddress.getByName(ifaddr));
				port = s.getLocalPort();
				s.close();
			}
			stack = new SipStackImpl(p);
			lp = stack.createListeningPoint(ifaddr, port, protocols[0]);
			provider = stack.createSipProvider(lp);
			provider.addSipListener(listener);
		} catch (Exception e) {
			throw new RuntimeException("SipProvider: " + e, e);
		}
	}

	public String getViaAddress() {
		return via_addr;
	}

	public int getPort() {
		return lp.getPort();
	}

	public Log getLog() {
		return null;
	}

	/** Every request that has no Route of its own goes to this proxy. */
	public void setOutboundProxy(SocketAddress proxy) {
		outbound_proxy = proxy;
	}

	/** Who gets the requests that start no call's dialog. */
	public void setRequestProcessor(SipProviderListener processor) {
		request_processor = processor;
	}

	public void halt() {
		calls.clear();
		try {
			provider.removeSipListener(listener);
			stack.deleteSipProvider(provider);
			stack.deleteListeningPoint(lp);
		} catch (Exception e) {
			System.err.println("SipProvider.halt: " + e);
		}
		stack.stop();
	}

	/** Sends outside any transaction; a message of blank text is a keep-alive to the outbound proxy. */
	public void sendMessage(Message msg) {
		try {
			if (msg.jain == null) {
				if (outbound_proxy != null)
					((ListeningPointExt) lp).sendHeartbeat(outbound_proxy.getAddress(), outbound_proxy.getPort());
			} else if (msg.jain instanceof Request)
				provider.sendRequest(route((Request) msg.jain));
			else
				provider.sendResponse((Response) msg.jain);
		} catch (Exception e) {
			System.err.println("SipProvider.sendMessage: " + e);
		}
	}

	/** Hands a received message to its call, or a new request to the request processor. */
	public void processReceivedMessage(Message msg) {
		String call_id = ((CallIdHeader) msg.jain.getHeader(CallIdHeader.NAME)).getCallId();
		SipProviderListener call = calls.get(call_id);
		if (msg.jain instanceof Response) {
			if (call != null)
				call.onReceivedMessage(this, msg);
			return;
		}
		Request req = (Request) msg.jain;
		String method = req.getMethod();
		if (call != null && (((ToHeader) req.getHeader(ToHeader.NAME)).getTag() != null || method.equals(Request.CANCEL) || method.equals(Request.ACK)))
			call.onReceivedMessage(this, msg);
		else if (!method.equals(Request.ACK) && request_processor != null)
			request_processor.onReceivedMessage(this, msg);
	}

	public void addCall(String call_id, SipProviderListener call) {
		calls.put(call_id, call);
	}

	public void removeCall(String call_id) {
		calls.remove(call_id);
	}

	/** A client transaction whose responses (and null on timeout) go to listener. */
	public ClientTransaction newClientTransaction(Request req, SipProviderListener listener) throws SipException {
		ClientTransaction ct = provider.getNewClientTransaction(route(req));
		ct.setApplicationData(listener);
		return ct;
	}

	public ServerTransaction newServerTransaction(Request req) throws SipException {
		return provider.getNewServerTransaction(req);
	}

	public Dialog newDialog(Transaction t) throws SipException {
		return provider.getNewDialog(t);
	}

	/** The request of ct again, with the digest answer to the 401/407 challenge, on a new (unsent) transaction. */
	public ClientTransaction authenticate(Response challenge, ClientTransaction ct, final String username, final String passwd) throws SipException {
		ClientTransaction retry = ((SipStackExt) stack).getAuthenticationHelper((t, realm) -> new UserCredentials() {
			public String getUserName() {
				return username;
			}

			public String getPassword() {
				return passwd;
			}

			public String getSipDomain() {
				return realm;
			}
		}, headerFactory).handleChallenge(challenge, ct, provider, 5, true);
		retry.setApplicationData(ct.getApplicationData());
		return retry;
	}

	/** Adds the outbound proxy as Route where the request has none. */
	public Request route(Request req) {
		if (outbound_proxy != null && req.getHeader(RouteHeader.NAME) == null) {
			try {
				SipURI uri = addressFactory.createSipURI(null, outbound_proxy.getAddress());
				uri.setPort(outbound_proxy.getPort());
				uri.setLrParam();
				req.addHeader(headerFactory.createRouteHeader(addressFactory.createAddress(uri)));
			} catch (Exception e) {
				throw new IllegalArgumentException("outbound proxy " + outbound_proxy, e);
			}
		}
		return req;
	}

	private class Listener implements SipListener {
		public void processRequest(RequestEvent e) {
			processReceivedMessage(new Message(e.getRequest(), e.getServerTransaction(), e.getDialog()));
		}

		public void processResponse(ResponseEvent e) {
			Message msg = new Message(e.getResponse(), null, e.getDialog());
			ClientTransaction ct = e.getClientTransaction();
			if (ct != null && ct.getApplicationData() instanceof SipProviderListener)
				((SipProviderListener) ct.getApplicationData()).onReceivedMessage(SipProvider.this, msg);
			else
				processReceivedMessage(msg);
		}

		public void processTimeout(TimeoutEvent e) {
			ClientTransaction ct = e.getClientTransaction();
			if (ct != null && ct.getApplicationData() instanceof SipProviderListener)
				((SipProviderListener) ct.getApplicationData()).onReceivedMessage(SipProvider.this, null);
		}

		public void processIOException(IOExceptionEvent e) {
		}

		public void processTransactionTerminated(TransactionTerminatedEvent e) {
		}

		public void processDialogTerminated(DialogTerminatedEvent e) {
		}
	}
}
