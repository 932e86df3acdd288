package com.velbetec.ricoh;

import com.velbetec.client.IPrintEnum;
import com.velbetec.client.protocol.IPrinterCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands the decompressed data of a print job to the printer: each job is sent
 * over its own connection to the printer's raw print port.
 * <br>
 * The port's host and number are read from the system properties
 * <code>tp.printer.host</code> (default this machine, 127.0.0.1) and
 * <code>tp.printer.port</code> (default 9100) when a job is opened.
 */
public class InputStreamCallbackR implements IPrinterCallback {

	public static final String HOST_PROPERTY = "tp.printer.host";

	public static final String PORT_PROPERTY = "tp.printer.port";

	public static final String DEFAULT_HOST = "127.0.0.1";

	public static final int DEFAULT_PORT = 9100;

	private Socket printer = null;

	private OutputStream out = null;

	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * Opens a job on the raw print port
	 * 
	 * @param printerId id of the printer the job is sent to
	 * @param jobName name of the job
	 * @return IPrintEnum.OK, or IPrintEnum.ERROR if the port cannot be opened
	 */
	public int Open(int printerId, String jobName) {
		String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
		try {
			int port = Integer.parseInt(System.getProperty(PORT_PROPERTY,
					String.valueOf(DEFAULT_PORT)).trim());
			log.info("opening job '" + jobName + "' for printer " + printerId
					+ " on " + host + ":" + port);
			printer = new Socket(host, port);
			out = printer.getOutputStream();
			return IPrintEnum.OK;
		} catch (IOException e) {
			log.error("cannot open printer " + host, e);
		} catch (NumberFormatException e) {
			log.error("wrong printer port", e);
		}
		return IPrintEnum.ERROR;
	}

	/**
	 * Sends job data to the printer
	 * 
	 * @param data the bytes to print
	 * @return IPrintEnum.OK, or IPrintEnum.ERROR if no job is open or the write fails
	 */
	public int Write(byte[] data) {
		if (out == null) {
			log.error("no job open");
			return IPrintEnum.ERROR;
		}
		try {
			out.write(data);
			return IPrintEnum.OK;
		} catch (IOException e) {
			log.error(e);
			return IPrintEnum.ERROR;
		}
	}

	/**
	 * Ends the job by closing its connection; the connection of a cancelled
	 * job is reset instead, so the printer can tell it from a finished one
	 * 
	 * @param ok false if the job was cancelled
	 */
	public void Close(boolean ok) {
		log.info("closing job, ok: " + ok);
		if (printer == null) {
			return;
		}
		try {
			out.flush();
			if (!ok) {
				printer.setSoLinger(true, 0);
			}
			printer.close();
		} catch (IOException e) {
			log.error(e);
		}
		printer = null;
		out = null;
	}
}
