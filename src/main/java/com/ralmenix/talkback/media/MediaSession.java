/*
 * Builds the SDP origin, session name and connection fields for one local media session and keeps
 * its media port. Getters hand these fields to callers, and increaseVersion bumps the origin's
 * session version.
 */
package com.ralmenix.talkback.media;

import com.ralmenix.talkback.Settings;

import org.zoolu.net.IpAddress;
import org.zoolu.sdp.ConnectionField;
import org.zoolu.sdp.OriginField;
import org.zoolu.sdp.SessionNameField;
import org.zoolu.tools.Random;

public class MediaSession {

	private OriginField o;

	private SessionNameField s;

	private ConnectionField c;

	private int mediaPort = -1;

	/**
	 * The port comes from SdpHelper.genPortPair applied to Settings.media_port.
	 */
	public MediaSession(String user, String host) {
		mediaPort = SdpHelper.genPortPair(Settings.media_port);
		init(user, host, mediaPort);
	}

	public MediaSession(String user, String host, int port) {
		init(user, host, port);
	}

	/**
	 * A null host falls back to the local IP address, and a null user falls back to "user@" plus
	 * that host. One Random.nextNumString(12) value serves as both the session id and the initial
	 * version.
	 */
	private void init(String user, String host, int port) {
		if (host == null) {
			host = IpAddress.getLocalIpAddress();
		}
		if (user == null) {
			user = "user" + "@" + host;
		}
		mediaPort = port;

		String sess_id = Random.nextNumString(12);
		o = new OriginField(user, sess_id, sess_id, host);
		s = new SessionNameField("-");
		c = new ConnectionField("IP4", host);
	}

	public OriginField getO() {
		return o;
	}

	public SessionNameField getS() {
		return s;
	}

	public ConnectionField getC() {
		return c;
	}

	public int getMediaPort() {
		return mediaPort;
	}

	public void setC(ConnectionField c) {
		this.c = c;
	}

	/**
	 * Parses the version with Long.valueOf, so "007" becomes "8"; a non-numeric version throws
	 * NumberFormatException.
	 */
	public void increaseVersion() {
		this.o.setSessionVersion(String.valueOf(Long.valueOf(o.getSessionVersion()) + 1));
	}
}
