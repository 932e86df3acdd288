/*
 * Creates a TPRICOHSecurityCallback for each socket, giving it the certificate file and store
 * password from the configuration, and a TPSSLBlindSocket built from the socket's streams and its
 * remote host name, address and port.
 */
package com.velbetec.ricoh.util;

import com.velbetec.cdc.main.AbstractSecurityManagerFactory;
import com.velbetec.cdc.main.ProtoConfManager;
import com.velbetec.client.protocol.security.ISecurityCallback;
import com.velbetec.client.security.TPSSLBlindSocket;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TPRICOHSecurityCallbackFactory extends AbstractSecurityManagerFactory {

	private Log logger = LogFactory.getLog(this.getClass());
	/**
	 * 1048576 is 1024 × 1024, returned as is by getMaxLength.
	 */
	private int maxLength = 1048576;

	
	public ISecurityCallback createCallback(Socket socket,
			ProtoConfManager confManager) {
		TPRICOHSecurityCallback callback = new TPRICOHSecurityCallback();
		callback.setCertificateStore(confManager.getConf().getCertFile());
		callback.setPassword(confManager.getConf().getStorePass());
		
		try {
			// If the streams cannot be obtained, the error is logged and the callback is returned
			// without a core socket.
			callback.setCoreSocket(new TPSSLBlindSocket(socket.getInputStream(), socket.getOutputStream(), socket.getInetAddress().getHostName(), socket.getInetAddress().getHostAddress(), socket.getPort()));
		} catch (IOException e) {
			logger.error(e);
		}
		return callback;
	}

	public int getMaxLength() {
		return maxLength;
	}

}
