// Stand-in for MjSip's org.zoolu.tools.Random: random strings for SDP session ids, tags and Call-IDs.
package org.zoolu.tools;

import java.security.SecureRandom;

public class Random {
	private static final SecureRandom rand = new SecureRandom();

	/** A string of len decimal digits, the first one not 0. */
	public static String nextNumString(int len) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + rand.nextInt(9));
		while (sb.length() < len)
			sb.append(rand.nextInt(10));
		return sb.toString();
	}
}
