package com.velbetec.cdc.proto.client;

import com.velbetec.cdc.main.ProtoConfManager;
import com.velbetec.client.protocol.TPRemoteControlImpl;
import com.velbetec.j2me.protocol.TPJProtoLib;
import com.velbetec.server.protocol.command.ClientQuitCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basis for the VelbeTec ProtoClient.
 *
 * Opens a port on the computer to listen for print connections.
 * Will instantiate a {@link ProtoThread} to handle these connections.
 *
 */

public class ProtoLauncherThread extends Thread {

	/**
	 * run sets this back to true when it starts. stopThread clears it, and run checks it after
	 * each accept and at the top of each loop pass.
	 */
	private volatile boolean running = true;

	private int port;

	private boolean starting = false;

	private boolean dead = false;

	private ServerSocket serverSocket;

	private ProtoConfManager manager = null;

	private boolean autoConnect = true;

	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * Constructor: sets up the manager and the port
	 *
	 * @param manager {@link ProtoConfManager}
	 */
	public ProtoLauncherThread(ProtoConfManager manager) {
		log.info("creating Thread ...");
		this.port = manager.getPrinterPort();
		this.manager = manager;
		this.log.info("settings done ... trying to setup on port: " + this.port);

		log.info("Thread creation done");
		// starting stays true until startLauncher returns, on success and on failure alike.
		starting = true;
	}

	/**
	 * Acts like a second constructor: initializes the manager and the port
	 * again.
	 *
	 * @param manager {@link ProtoConfManager} to be used
	 */
	public void initThread(ProtoConfManager manager) {
		log.info("creating Thread ...");
		this.port = manager.getPrinterPort();
		this.manager = manager;
		this.log.info("settings done ... trying to setup on port: " + this.port);

		log.info("Thread creation done");
		starting = true;
	}

	/**
	 * This method attempts to open the server socket that the ProtoClient listens on for
	 * print requests and returns whether this was successful.
	 *
	 * @return <code>boolean</code> indicating whether opening the server socket was successful.
	 */
	private boolean openServerSocket() {
		log.info("preparing connection: ");
		// A leftover socket from an earlier attempt still holds the port, so it is closed before
		// the port is bound again.
		if (serverSocket != null) {
			// there is a server socket left - close it first
			try {
				serverSocket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			serverSocket = new ServerSocket(this.port);
			log.info("ServerSocket created");
			// The 5000 ms accept timeout wakes run regularly so it can check running even when no
			// client connects.
			serverSocket.setSoTimeout(5000);
			log.info("Setting Timeout to 5000");
			return true;
		} catch (IOException e) {
			// A null serverSocket marks the failure; run will not enter its loop while it is null.
			serverSocket = null;
		}
		return false;
	}

     /**
     * Shutdown method:
     * will start the shutdown of the ProtoClient running on the given port
     * The Shutdown is done by using a direct remote Call to the port given 
     *
     * @param port port to be shutdown
     */
     private void shutdownClient(int port) {
          this.log.info("attempting to shut down client on port " + this.port);
          try {

        	  // If this instance already listens on the port, it stops itself instead of
        	  // connecting to itself.
        	  if (serverSocket != null && serverSocket.getLocalPort() == port) {
        		  // no need to connect - shutting down self.
        		  this.log.info("client is local - attempting to stop myself");
    			  stopThread();
        	  }
        	  else {
        		  // Another client holds the port; it is sent a quit command over loopback.
        		  Socket s = new Socket("127.0.0.1", port);
          
        		  OutputStream os = s.getOutputStream();
          
        		  new ClientQuitCommand().printToStream(os);

        		  // wait
        		  Thread.sleep(100);

        		  InputStream is = s.getInputStream();
        		  if (is.available() > 0) {
        			  this.log.info(new Integer(is.read()));
        		  }
        		  s.close();
        	  }
          } 
          catch (UnknownHostException ex) {
               this.log.error(ex);
          }
          catch (IOException ex2) {
               this.log.error(ex2);
          } catch (InterruptedException e) {
			this.log.error(e);
		}
     }

		/**
	 * attempts to start this ProtoClient - opens the server socket for
	 * listening...
	 *
	 * @return whether start was successful or not
	 */
	public boolean startLauncher() {
		this.log.info("starting up");

		int count = 0;
		// max = 2 allows at most three binds: the first one plus two after remote shutdown
		// attempts.
		int max = 2;

		boolean soc = this.openServerSocket(); // try to prepare server socket

		// if there is a client running on the port try to close it
		while (!soc && count < max) {
			this.log.info("attempting remote shutdown");
			this.shutdownClient(this.port);
			soc = this.openServerSocket();
			count++;
		}

		// if both the previous attempts failed - give up
		if (!soc) {
			this.log.info("cannot prepare client");
			this.starting = false;
			return false;
		}
		else {
			this.log
					.info("client prepared");
			this.starting = false;
			return true;
		}
	}

	/**
	 * Method overridden from class Thread: to be invoked by using start().
	 * Listens for connection requests on the ProtoClient server socket.
	 * For every connection request, a {@link ProtoThread} will be instantiated
	 * and started.
	 *
	 * The server socket will be closed after end of this method.
	 *
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		log.info("starting thread");
		running = true;
		// The loop ends when stopThread clears running. Closing the socket makes a blocked accept
		// throw a SocketException, which is logged.
		while (running && serverSocket != null) {
			try {
				Socket clientSocket = serverSocket.accept();

				// stopThread may have run while accept was blocking, so a late connection is not
				// handed on.
				if (running) {

					TPJProtoLib protocol = this.manager.getProtoInstance(clientSocket.getInputStream(), clientSocket
							.getOutputStream());
					protocol.setM_oCtrlClientCallback(new TPRemoteControlImpl(this, clientSocket.getInetAddress()));
					// A manager built without a security factory gives no security callback.
					if (this.manager.getSecurityFactory() != null)
						protocol.setM_oSecurityCallback(this.manager.getSecurityFactory().createCallback(clientSocket,
								this.manager));
					// Each connection gets the autoConnect value at accept time; a later change
					// affects only later connections.
					protocol.EnableAutoConnect(autoConnect);

					// The ProtoThread owns clientSocket from here and closes it when done.
					new ProtoThread(protocol, clientSocket).start();
				}
			} catch (InterruptedIOException e) {
				// accept timed out - check whether still running
			} catch (SocketException e) {
				log.error(e);
			} catch (IOException e) {
				log.error(e);
			}

		}
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e1) {
			log.error(e1);
		}
		// dead is set only after the close of the server socket has been attempted.
		dead = true;
	}

	/**
	 * Stops this ProtoClient 
	 */
	public void stopThread() {
		// Closing the socket unblocks a pending accept in run.
		running = false;
		if (serverSocket != null)
			try {
				serverSocket.close();
			} catch (IOException e) {
				log.error(e);
			}
	}

	/**
	 * For remote shutdown - stops the ProtoClient if the request comes from
	 * the local host
	 *
	 * @param origin {@link InetAddress} of the origining host
	 * @return if the shutdown request was accepted
	 * @throws UnknownHostException
	 */
	public boolean remoteStop(InetAddress origin) throws UnknownHostException {
		// A stop is accepted only if the origin equals the local host's address or the literal
		// 127.0.0.1. Other loopback forms such as ::1 are refused.
		if (!(origin.getHostAddress().equalsIgnoreCase(InetAddress.getLocalHost().getHostAddress())||
                origin.getHostAddress().equalsIgnoreCase("127.0.0.1"))) {
			log
				.info("getting remote shutdown - wrong ip - not shutting down");
			return false;
		}
		log.info("getting remote shutdown - shutting down");
		stopThread();
		return true;
	}

	/**
	 * @return {@link ProtoConfManager}
	 */
	public ProtoConfManager getManager() {
		return manager;
	}

	/**
	 * @return whether the port has been changed
	 */
	public boolean portChanged() {
		// port is fixed at construction or initThread, so this is true once the configured port
		// has moved away from the bound one.
		return this.port != manager.getPrinterPort();
	}

	/**
	 * Enables or disables the ability for the client to automatically connect
	 * via print/ping requests
	 * 
	 * @param autoConnect whether this ProtoClient should be able to automatically connect
	 */
	public void EnableAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public boolean isStarting() {
		return this.starting;
	}

	public boolean isDead() {
		return this.dead;
	}

}
