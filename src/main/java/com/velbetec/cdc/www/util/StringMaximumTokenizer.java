package com.velbetec.cdc.www.util;

import java.util.StringTokenizer;
import java.util.Vector;

/*
 * this class tokenizes a string at every occurrence of a delimiter string
 * - unlike java.util.StringTokenizer - this will only return non-empty tokens
 */
public class StringMaximumTokenizer extends StringTokenizer {

	private Vector tokens = new Vector();

	public StringMaximumTokenizer(String str, String delim) {
		// The base tokenizer only receives str. Every overridden method reads the tokens list
		// instead.
		super(str);
		this.splitTokens(str, delim);
	}

	/**
	 * delim is matched as one whole string, not as a set of characters. Empty pieces are dropped,
	 * so "a::::b:" with "::" gives "a", "b:".
	 */
	private void splitTokens(String str, String delim) {
		String s;
		String help = str;

		while (help.indexOf(delim) > -1) {
			// get first substring
			s = help.substring(0, help.indexOf(delim));

			// move past the delimiter
			help = help.substring(help.indexOf(delim) + delim.length(), help.length());

			if (s.length() > 0) {
				tokens.add(s);
			}

		}

		if (help.length() > 0) {
			tokens.add(help);
		}

		return;
	}

	public int countTokens() {
		return this.tokens.size();
	}

	public boolean hasMoreElements() {
		return (this.tokens.size() > 0);
	}

	public boolean hasMoreTokens() {
		return (this.tokens.size() > 0);
	}

	/**
	 * Tokens are taken from the front. Calling this with none left throws
	 * ArrayIndexOutOfBoundsException from Vector.remove.
	 */
	public Object nextElement() {
		return this.tokens.remove(0);
	}

	public String nextToken() {
		return (String) this.tokens.remove(0);
	}

	public String nextToken(String s) {
		return null;
	}

}
