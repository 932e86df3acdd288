/*
 * Accepts print jobs and drops their data: opening and writing report IPrintEnum.OK, closing does
 * nothing, and each write only logs its byte count.
 */
package com.velbetec.cdc.proto.client;

import com.velbetec.client.IPrintEnum;
import com.velbetec.client.protocol.IPrinterCallback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an "empty" implementation of {@link IPrinterCallback} - it discards all
 * incoming data 
 *
 */
public class TPProtoVoidPrinterCallback implements IPrinterCallback {

	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * The port argument is neither stored nor used.
	 */
	public TPProtoVoidPrinterCallback(String port) {

	}

	public void Close(boolean bReset){};

	public int Open(int nJob, String szJobName){ return IPrintEnum.OK;};

	public int Write(byte[] data) {
		log.info("trying to write " + data.length + " bytes");
		return IPrintEnum.OK;
	}
}
