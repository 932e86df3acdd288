package com.velbetec.cdc.proto.client;

import com.velbetec.j2me.protocol.TPJProtoLib;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handler for single print/ping connections.
 *
 */
public class ProtoThread extends Thread {
	TPJProtoLib protocol = null;

	private Socket socket;

	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * Constructor: sets protocol and socket
	 *
	 * @param protocol {@link TPJProtoLib}
	 * @param socket {@link Socket}
	 */
	public ProtoThread(TPJProtoLib protocol, Socket socket) {

		this.protocol = protocol;
		this.socket = socket;
	}

	/**
	 * Overriding method of the class Thread:
	 * starts running the protocol.
	 *
	 * Closes the connection after the protocol library has returned.
	 * 
	 * @see TPJProtoLib#HandleCommand()
	 */
	public void run() {
		// The socket is closed after HandleCommand returns or throws IOException. This thread is
		// its only closer.
		try {
			protocol.HandleCommand();
		} catch (IOException e) {
			log.error(e);
		}
		try {
			this.socket.close();
		} catch (IOException e) {
			log.error(e);

		}
	}
}
