package com.velbetec.ricoh;

import com.velbetec.cdc.constants.IErrorMessages;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The debug console: waits for one telnet connection on the debug port
 * and sends System.out and System.err to it.
 */
public class SockThread extends Thread {

	/**
	 * null if the debug port could be opened, otherwise the error message
	 */
	public static String ERROR = null;

	// time to wait for the telnet connection: 2 minutes
	private static int timeout = 120000;

	private ServerSocket serverSocket;

	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * opens the debug port at once; sets ERROR if the port is taken
	 * 
	 * @param port the debug port
	 */
	public SockThread(int port) {
		setDaemon(true);
		try {
			serverSocket = new ServerSocket(port);
			serverSocket.setSoTimeout(timeout);
			ERROR = null;
		} catch (IOException e) {
			log.error(e);
			serverSocket = null;
			ERROR = IErrorMessages.ERR_DEBUGPORTOCCUPIED;
		}
	}

	/**
	 * waits for the telnet connection and redirects System.out and System.err to it
	 */
	public void run() {
		if (serverSocket == null) {
			return;
		}
		try {
			Socket socket = serverSocket.accept();
			log.info("debug console connected from " + socket.getInetAddress().getHostAddress());
			PrintStream console = new PrintStream(socket.getOutputStream(), true);
			System.setOut(console);
			System.setErr(console);
			log.info("debug console started");
		} catch (SocketTimeoutException e) {
			log.info("no debug connection within 2 min. - debugging disabled");
		} catch (IOException e) {
			log.error(e);
		} finally {
			try {
				serverSocket.close();
			} catch (IOException e) {
				log.error(e);
			}
		}
	}
}
