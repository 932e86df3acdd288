/*
 * Checked exception for a wrong key; the wrapping constructor keeps only the cause's message.
 */
package com.velbetec.client.security;

public class SecurityWrongKeyException extends Exception {
	
	public SecurityWrongKeyException(Exception e) {
		super(e.getMessage());
	}

	public SecurityWrongKeyException() {
		super();
	}
}
