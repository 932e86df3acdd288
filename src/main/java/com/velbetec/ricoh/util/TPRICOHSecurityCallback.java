/*
 * Sets up SSL for one connection: the constructor registers BOUNCY as an allowed implementation,
 * init builds a TPSSLFactory for the allowed implementations from the inherited certificate store
 * and password, and getSocket wraps the injected core socket with that factory. Calls must go
 * setCoreSocket, then init, then getSocket, because sslFactory stays null until init runs.
 */
package com.velbetec.ricoh.util;

import com.velbetec.client.protocol.security.ProtoSecurityCallback;
import com.velbetec.client.security.SecurityNotSupportedException;
import com.velbetec.client.security.TPSSLFactory;
import com.velbetec.client.security.TPSSlSocket;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TPRICOHSecurityCallback extends ProtoSecurityCallback {	
	private TPSSLFactory sslFactory = null;
	private TPSSlSocket coreSocket = null;

	private Log logger = LogFactory.getLog(this.getClass());
	private byte[] certificateBytes;
	
	/**
	 * Default Contructor
	 */
	public TPRICOHSecurityCallback(){
		addAllowedSecurityImplementation("BOUNCY");
	}
	
	/**
	 * Injects the socket to communicate
	 * @param coreSocket
	 */
	public void setCoreSocket(TPSSlSocket coreSocket){
		this.coreSocket = coreSocket;
	}
	
	/**
	 * inits the ssl factory
	 */
	public boolean init() throws SecurityNotSupportedException{
		// A null factory means none of the allowed implementations is available and is reported as
		// SecurityNotSupportedException; a certificate IOException returns false instead.
		sslFactory = TPSSLFactory.getInstance(allowedSecurityImplementations);
		try{
			if(sslFactory == null){
				throw(new SecurityNotSupportedException());
			}
			initialized = sslFactory.init(this.certificateStore, this.password);
		}catch(IOException ioe){
			logger.error("wrong certificate");
			return false;
		}
		return initialized;
	}
	
	/**
	 * Get the activated ssl socket
	 */
	public TPSSlSocket getSocket() {
		TPSSlSocket socket = null;
		try{
			logger.info("getting socket");
			// Returns null if wrapping fails, after logging the IOException.
			socket = sslFactory.getSocket(coreSocket);
			logger.info("socket returned");
		}catch(IOException ioe){
			logger.error(ioe);
		}
		return socket;
	}

	public void setCertificate(byte[] certificate) {
		this.certificateBytes = certificate;
		
	}

}
