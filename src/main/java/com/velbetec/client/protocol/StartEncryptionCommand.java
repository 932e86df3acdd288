/*
 * Handles CMD 0x10 by passing the raw input and output streams to an SSL manager built from the
 * protocol object. CheckRestriction reports whether that manager supports encryption, and the
 * command always ends the chain.
 */
package com.velbetec.client.protocol;

import com.velbetec.client.protocol.security.bouncy.TPProtoSSLMgr;

/**
 * Class to implement the Protocol's CMD 0x10
 */
final class StartEncryptionCommand extends TPJCmdImpl implements IProtoCommandImpl {

	private static final String COMMAND_TAG = "TPJCmd_Cmd10";

	private TPProtoSSLMgr sslManager;
	private byte[] buffer;
	  
	public StartEncryptionCommand(TPJProto proto) {
	    System.out.println("creating SSLManager");
	    // Created once per command object, so every DoHandle call reuses the same manager.
	    sslManager = new TPProtoSSLMgr(proto);
	    System.out.println("creating SSLManager ... done");
	}
	
	public void DoHandle(ProtocolContext context, CTPDataInputStream in, CTPDataOutputStream out) {
		sslManager.DoStartEncryption(in.InputStream(), out.OutputStream());
	}

	public boolean CheckRestriction() {
		return sslManager.IsSupported();	
	}
	
	public boolean IsLastCmdInChain() {
		return true;
	}
	
	public String CommandName() {
		return "CMD 0x10";
	}
}
