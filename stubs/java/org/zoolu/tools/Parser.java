// Stand-in for MjSip's org.zoolu.tools.Parser: reads whitespace-separated tokens of a string.
package org.zoolu.tools;

public class Parser {
	private final String str;
	private int index;

	public Parser(String str) {
		this.str = str;
	}

	private void skipWSP() {
		while (index < str.length() && Character.isWhitespace(str.charAt(index)))
			index++;
	}

	public Parser skipString() {
		getString();
		return this;
	}

	/** The next token, or "" at the end. */
	public String getString() {
		skipWSP();
		int begin = index;
		while (index < str.length() && !Character.isWhitespace(str.charAt(index)))
			index++;
		return str.substring(begin, index);
	}
}
