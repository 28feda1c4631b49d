// Stand-in for MjSip's org.zoolu.tools.Base64: decoding over java.util.Base64.
package org.zoolu.tools;

public class Base64 {
	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
