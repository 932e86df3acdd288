/*
 * Contract for a pluggable encryption layer that takes over an input and output stream pair and
 * accepts client certificate bytes.
 */
package com.velbetec.client.protocol.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ITPJTLSImpl {

	public void startEncryption( InputStream inputStream, OutputStream outputStream ) throws IOException;
	
	public void setClientCert( byte[] certificate );

}
