/*
 * Thread that sends a two-byte CRLF UDP datagram to a fixed address, then sleeps for the interval,
 * and repeats while the stop flag is false. Any exception from sending or sleeping ends the loop,
 * and it is logged.
 */
package com.ralmenix.talkback.sip.net;

import com.ralmenix.talkback.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * 保活线程：每隔delta_time毫秒向target发送一个UDP保活包，直到stop
 */
public class KeepAliveUdp extends Thread {
	private static final String TAG = "KeepAliveUdp";

	/** 保活包目标地址 */
	protected SocketAddress target;

	/** 发送间隔(毫秒) */
	protected long delta_time;

	protected boolean stop = false;

	public KeepAliveUdp(SocketAddress target, long delta_time) {
		this.target = target;
		this.delta_time = delta_time;
	}

	/** 发送一个保活包(CRLF) */
	public void sendToken() throws IOException {
		if (!stop && target != null) {
			// A new socket on an ephemeral local port is opened for each packet, and the finally
			// block closes it even when send throws.
			DatagramSocket socket = new DatagramSocket();
			try {
				socket.send(new DatagramPacket(new byte[] { 13, 10 }, 2, target));
			} finally {
				socket.close();
			}
		}
	}

	public void run() {
		try {
			while (!stop) {
				sendToken();
				Thread.sleep(delta_time);
			}
		} catch (Exception e) {
			Logger.e(TAG, "keep-alive stopped: " + e);
		}
	}
}
