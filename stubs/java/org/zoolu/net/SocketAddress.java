// Stand-in for MjSip's org.zoolu.net.SocketAddress: a host and UDP port.
package org.zoolu.net;

public class SocketAddress {
	private final String host;
	private final int port;

	public SocketAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getAddress() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
