/*
 * Keeps a SIP registration alive by building raw REGISTER text and acting on the callbacks of its
 * transactions. Each register call clears the auth attempt and sends once. A 401 or 407 that
 * carries a challenge gets one resend with a digest header, and the stored challenge then signs
 * every later REGISTER. Success schedules a ReregisterTimerTask at half the expiry and, when
 * keepalive_time is positive, starts a chain of OPTIONS requests. Failures and timeouts schedule a
 * retry after RETRY_DELAY_MS, unless the listener switches proxy on timeout. Only callbacks for
 * the latest transaction are acted on, and halt blocks further register and options calls and
 * cancels pending timers.
 */
package com.ralmenix.talkback.sip.sipua;

import com.ralmenix.talkback.schedule.LocalTimer;
import com.ralmenix.talkback.schedule.OptionsTimerTask;
import com.ralmenix.talkback.schedule.ReregisterTimerTask;
import com.ralmenix.talkback.utils.Logger;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipStack;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

/**
 * 注册代理：向注册服务器(realm)发送REGISTER，401/407时带摘要认证重发，成功后在有效期过半时重注册；
 * user_profile.keepalive_time大于0时定期发送OPTIONS保活。超时时由listener切换代理服务器。
 */
public class RegisterAgent implements TransactionClientListener {
	private static final String TAG = "RegisterAgent";
	/** 注册失败后重试的间隔(毫秒) */
	private static final long RETRY_DELAY_MS = 60000;
	private static final int TRANSACTION_TIMEOUT_MS = 30000;
	private static final Random random = new Random();
	/**
	 * Matches one name=value pair of a challenge: a quoted value lands in group 2 without its
	 * quotes, a bare token ending at whitespace or a comma in group 3. For example, realm="x",
	 * qop=auth yields realm→x and qop→auth.
	 */
	private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^\\s,]+))");

	public UserAgentProfile user_profile;

	private SipProvider sip_provider;
	private NameAddress target;
	private NameAddress contact;
	private String username;
	private String realm;
	private String passwd;
	private String qvalue;
	private String icsi;
	private int expire_time;
	private RegisterAgentListener listener;

	private String call_id;
	private String from_tag;
	/**
	 * Shared by REGISTER and OPTIONS; createRequest pre-increments it, so the first request
	 * carries CSeq 1 and each later one the next number.
	 */
	private int cseq = 0;
	/** 当前的REGISTER事务及其有效期 */
	private volatile TransactionClient transaction;
	private int expires;
	/**
	 * Allows one authenticated resend per register call; a second 401/407 in the same attempt goes
	 * to the failure path.
	 */
	private boolean authTried;
	/** 最近的认证质询，之后的REGISTER(含注销)直接带认证 */
	private String challenge;
	private boolean proxyAuth;
	/**
	 * Nonce count for qop=auth digests: reset to 0 on each new challenge and pre-incremented per
	 * digest, so the first digest sends 00000001.
	 */
	private int nc = 0;
	private volatile boolean halted = false;
	private ReregisterTimerTask reregisterTask;
	private OptionsTimerTask optionsTask;

	public RegisterAgent(int agentType, SipProvider sip_provider, String target_url, String contact_url, String username, String realm,
			String passwd, RegisterAgentListener listener, UserAgentProfile user_profile, String qvalue, String icsi, boolean pub,
			int expire_time) {
		this.sip_provider = sip_provider;
		this.target = new NameAddress(target_url);
		this.contact = new NameAddress(contact_url);
		this.username = username;
		this.realm = realm;
		this.passwd = passwd;
		this.listener = listener;
		this.user_profile = user_profile;
		this.qvalue = qvalue;
		this.icsi = icsi;
		this.expire_time = expire_time;
		// Call-ID and From tag are fixed for the agent's lifetime, so every request it sends
		// carries the same pair.
		this.call_id = randomHex() + "@" + sip_provider.getViaAddress();
		this.from_tag = randomHex();
	}

	/** 注册(或刷新注册) */
	public void register() {
		register(expire_time);
	}

	/** 以指定有效期(秒)注册，0为注销 */
	public void register(int expires) {
		if (halted) {
			return;
		}
		// Drops any pending re-register so that only the outcome of this attempt schedules the
		// next one.
		cancelReregister();
		this.expires = expires;
		// Cleared so this attempt may answer one challenge again.
		authTried = false;
		sendRegister();
	}

	/** 停止重注册和保活 */
	public void halt() {
		halted = true;
		cancelReregister();
		if (optionsTask != null) {
			optionsTask.cancel();
			optionsTask = null;
		}
	}

	/** 向注册服务器发送OPTIONS保活，并安排下一次 */
	public void options() {
		if (halted) {
			return;
		}
		// Sent with no listener, so its answer or timeout is never observed; the next OPTIONS is
		// scheduled whatever happens to this one.
		new TransactionClient(sip_provider, new Message(createRequest("OPTIONS", null)), null, TRANSACTION_TIMEOUT_MS).request();
		optionsTask = new OptionsTimerTask(this);
		LocalTimer.schedule(optionsTask, user_profile.keepalive_time);
	}

	/** 呼叫超时，可能代理服务器已不可达：重新注册检查，注册超时时会切换代理服务器 */
	public void onInviteTimeout() {
		register();
	}

	private void sendRegister() {
		StringBuilder headers = new StringBuilder();
		headers.append("Contact: ").append(contact);
		if (qvalue != null) {
			headers.append(";q=").append(qvalue);
		}
		if (icsi != null) {
			headers.append(";+g.3gpp.icsi-ref=\"").append(icsi).append('"');
		}
		// Expires 0 asks the server to remove the binding; that is how register(0) unregisters.
		headers.append("\r\nExpires: ").append(expires).append("\r\n");
		// The header name follows the status that carried the challenge: after a 407 it is
		// Proxy-Authorization, after a 401 Authorization. The digest is recomputed for each
		// request with a fresh cnonce and the next nc.
		if (challenge != null) {
			headers.append(proxyAuth ? "Proxy-Authorization: " : "Authorization: ").append(digest("REGISTER", "sip:" + realm)).append("\r\n");
		}
		TransactionClient t = new TransactionClient(sip_provider, new Message(createRequest("REGISTER", headers.toString())), this,
				TRANSACTION_TIMEOUT_MS);
		// Stored before request() so that a callback arriving at once already matches the current
		// transaction.
		transaction = t;
		t.request();
	}

	/**
	 * Synchronized so that callers building requests at the same time never share or skip a CSeq
	 * value.
	 */
	private synchronized String createRequest(String method, String headers) {
		StringBuilder sb = new StringBuilder();
		sb.append(method).append(" sip:").append(realm).append(" SIP/2.0\r\n");
		sb.append("Via: SIP/2.0/UDP ").append(sip_provider.getViaAddress()).append(':').append(sip_provider.getPort())
				.append(";rport;branch=z9hG4bK").append(randomHex()).append("\r\n");
		sb.append("Max-Forwards: 70\r\n");
		sb.append("To: ").append(target).append("\r\n");
		// From and To both carry the target address, since a REGISTER names the registered user in
		// both.
		sb.append("From: ").append(target).append(";tag=").append(from_tag).append("\r\n");
		sb.append("Call-ID: ").append(call_id).append("\r\n");
		sb.append("CSeq: ").append(++cseq).append(' ').append(method).append("\r\n");
		if (SipStack.ua_info != null) {
			sb.append("User-Agent: ").append(SipStack.ua_info).append("\r\n");
		}
		if (headers != null) {
			sb.append(headers);
		}
		sb.append("Content-Length: 0\r\n\r\n");
		return sb.toString();
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
	}

	@Override
	public void onTransSuccessResponse(TransactionClient tc, Message resp) {
		// Expires 0 is an unregister: its success needs neither a listener callback nor a refresh.
		if (halted || tc != transaction || expires == 0) {
			return;
		}
		Logger.i(TAG, "注册成功:" + target);
		listener.onUaRegistrationSuccess(this, target, contact, resp.getStatusLine().getReason());
		// Refreshes at half the requested lifetime; for example, expires 3600 gives 3600 * 1000 /
		// 2 = 1800000. The long literal keeps the multiply from overflowing int.
		scheduleRegister(expires * 1000L / 2);
		// A non-null optionsTask means a keep-alive chain already runs, so refresh successes do
		// not start a second one.
		if (user_profile.keepalive_time > 0 && optionsTask == null) {
			optionsTask = new OptionsTimerTask(this);
			LocalTimer.schedule(optionsTask, user_profile.keepalive_time);
		}
	}

	@Override
	public void onTransFailureResponse(TransactionClient tc, Message resp) {
		if (halted || tc != transaction) {
			return;
		}
		int code = resp.getStatusLine().getCode();
		// Only the first challenge of an attempt is answered; without the matching authenticate
		// header the response falls through to the failure path.
		if ((code == 401 || code == 407) && !authTried) {
			String value = getHeader(resp.toString(), code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
			if (value != null) {
				authTried = true;
				challenge = value;
				proxyAuth = code == 407;
				// The nonce count restarts because a new challenge brings a new nonce.
				nc = 0;
				sendRegister();
				return;
			}
		}
		// A failed unregister is neither reported nor retried.
		if (expires > 0) {
			String result = code + " " + resp.getStatusLine().getReason();
			Logger.e(TAG, "注册失败:" + result);
			listener.onUaRegistrationFailure(this, target, contact, result);
			scheduleRegister(RETRY_DELAY_MS);
		}
	}

	@Override
	public void onTransTimeout(TransactionClient tc) {
		if (halted || tc != transaction || expires == 0) {
			return;
		}
		Logger.e(TAG, "注册超时:" + target);
		// When the listener returns true it has switched proxy and takes over; otherwise a Timeout
		// failure is reported and a retry is scheduled.
		if (!listener.onChangeProxy(this)) {
			listener.onUaRegistrationFailure(this, target, contact, "Timeout");
			scheduleRegister(RETRY_DELAY_MS);
		}
	}

	private void scheduleRegister(long delay) {
		cancelReregister();
		reregisterTask = new ReregisterTimerTask(this);
		LocalTimer.schedule(reregisterTask, delay);
	}

	private void cancelReregister() {
		if (reregisterTask != null) {
			reregisterTask.cancel();
			reregisterTask = null;
		}
	}

	/** 按认证质询(WWW/Proxy-Authenticate的值)计算Authorization的值(RFC 2617, MD5) */
	private String digest(String method, String uri) {
		HashMap<String, String> p = new HashMap<String, String>();
		Matcher m = AUTH_PARAM.matcher(challenge);
		while (m.find()) {
			// Keys are lowercased, so Realm= and realm= both match; if a name repeats, its last
			// value wins.
			p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
		}
		// Falls back to the configured realm when the challenge names none.
		String authRealm = p.containsKey("realm") ? p.get("realm") : realm;
		String nonce = p.get("nonce");
		// HA1 = MD5(user:realm:password) and HA2 = MD5(method:uri); without qop the response is
		// MD5(HA1:nonce:HA2).
		String ha1 = md5(username + ":" + authRealm + ":" + passwd);
		String ha2 = md5(method + ":" + uri);
		StringBuilder sb = new StringBuilder("Digest username=\"").append(username).append("\", realm=\"").append(authRealm)
				.append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append("\", algorithm=MD5");
		String qop = p.get("qop");
		// qop may list several options, such as "auth,auth-int", and is split on commas with
		// surrounding spaces; the qop form is used only when auth is among them.
		if (qop != null && Arrays.asList(qop.split("\\s*,\\s*")).contains("auth")) {
			String cnonce = randomHex();
			// Eight zero-padded hex digits; for example, the third digest on the same challenge
			// sends 00000003.
			String count = String.format("%08x", ++nc);
			sb.append(", qop=auth, nc=").append(count).append(", cnonce=\"").append(cnonce).append('"');
			sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + count + ":" + cnonce + ":auth:" + ha2)).append('"');
		} else {
			sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
		}
		if (p.get("opaque") != null) {
			sb.append(", opaque=\"").append(p.get("opaque")).append('"');
		}
		return sb.toString();
	}

	private static String getHeader(String message, String name) {
		for (String line : message.split("\r?\n")) {
			// Case-insensitive match of the name plus colon at the start of a line, where the
			// first matching line wins; "www-authenticate: Digest ..." returns "Digest ..." after
			// trimming.
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
				return line.substring(name.length() + 1).trim();
			}
		}
		return null;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// Masking to 0..255 makes each byte print as exactly two lowercase hex digits,
				// giving 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String randomHex() {
		// Clearing the sign bit keeps the value non-negative, so the string has no minus sign and
		// at most 16 hex digits; leading zeros are not kept.
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}
}
