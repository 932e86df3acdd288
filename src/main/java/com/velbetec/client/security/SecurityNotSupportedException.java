/*
 * Checked exception signalling that security cannot be set up; the wrapping constructor keeps only
 * the cause's message, not the cause itself.
 */
package com.velbetec.client.security;

public class SecurityNotSupportedException extends Exception {
	
	public SecurityNotSupportedException() {
		super();
	}
	
	public SecurityNotSupportedException(Exception e) {
		super(e.getMessage());
	}
	
}
