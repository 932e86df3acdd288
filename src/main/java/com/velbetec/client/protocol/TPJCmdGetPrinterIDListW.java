/*
 * Answers the Unicode printer-list command by passing a shared printer table to
 * PrinterIdListSender, which writes the list to the output stream.
 */
package com.velbetec.client.protocol;

import java.util.Hashtable;

public class TPJCmdGetPrinterIDListW extends TPJCmdImpl implements
		IProtoCommandImpl {

	private PrinterIdListSender printerIdList;

	public TPJCmdGetPrinterIDListW(
			Hashtable printerIdListState) {
		this.printerIdList = new PrinterIdListSender(printerIdListState);
	}

	private static final String tag = "TPJCmd_Cmd0E";

	/**
	 * Reads nothing from the input stream and does not use the protocol context.
	 */
	public void DoHandle(ProtocolContext prot, CTPDataInputStream inStream,
			CTPDataOutputStream outStream) {

		// A new UnicodePrinterList per call; the W command answers through this Unicode sender.
		UnicodePrinterList sender = new UnicodePrinterList();
		printerIdList.sendPrinterIdList(outStream, sender);
	}

	public String CommandName() {
		return "CMD 0x0E";
	}
}
