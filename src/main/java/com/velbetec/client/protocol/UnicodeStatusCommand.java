package com.velbetec.client.protocol;

/**
 * Printer list that writes its entries in the Unicode info format.
 */
class UnicodeStatusCommand extends PrinterList {

	/**
	 * CTR
	 */
	public UnicodeStatusCommand() {
	}

	public boolean writeTo(CTPDataOutputStream out) {
		return writeEntries(out, new JobInfoWriter(true));
	}
}
