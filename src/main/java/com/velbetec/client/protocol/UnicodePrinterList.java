package com.velbetec.client.protocol;

/**
 * Printer list that writes its entries in the Unicode info format.
 */
class UnicodePrinterList extends PrinterList {

	/**
	 * CTR
	 */
	public UnicodePrinterList() {
	}

	public boolean writeTo(CTPDataOutputStream out) {
		return writeEntries(out, new PrinterInfoWriter(true));
	}
}
