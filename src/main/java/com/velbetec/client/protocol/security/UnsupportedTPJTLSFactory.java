/*
 * Fallback factory that reports no support and returns a new non-working implementation on each
 * getImpl call.
 */
package com.velbetec.client.protocol.security;

final class UnsupportedTPJTLSFactory extends TPJTLSFactory {

	public boolean isSupported() {		
		return false;
	}

	public ITPJTLSImpl getImpl() {		
		return new UnsupportedTPJTLSImpl();
	}

}
