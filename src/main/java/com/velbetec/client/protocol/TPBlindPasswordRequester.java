package com.velbetec.client.protocol;

/**
 * Password requester that always returns an empty password.
 */
public class TPBlindPasswordRequester implements ITPPasswordRequester {

	/**
	 * Returns a new array on each call, so callers may clear it.
	 */
	public char[] requestPassword() {
		return new char[0];
	}

}
