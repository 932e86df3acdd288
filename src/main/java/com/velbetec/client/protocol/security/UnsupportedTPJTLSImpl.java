/*
 * Implementation used when no encryption layer is available. Starting encryption always fails with
 * an IOException, and the client certificate is ignored.
 */
package com.velbetec.client.protocol.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class UnsupportedTPJTLSImpl implements ITPJTLSImpl {

	public void startEncryption(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		throw new IOException("function not supported");
				
	}

	public void setClientCert(byte[] certificate) {
		
	}

}
