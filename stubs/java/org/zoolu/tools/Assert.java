// Stand-in for MjSip's org.zoolu.tools.Assert (the app's customised stack): argument checks that throw.
package org.zoolu.tools;

public class Assert {
	public static void hasText(String text, String message) {
		if (text == null || text.trim().length() == 0)
			throw new IllegalArgumentException(message);
	}

	public static void isTrue(boolean expression, String message) {
		if (!expression)
			throw new IllegalArgumentException(message);
	}
}
