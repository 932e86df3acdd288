/*
 * Plugs the Ricoh printer callback into IPrinterCallbackFactory; every getCallback call builds a
 * fresh InputStreamCallbackR, so no callback instance is shared.
 */
package com.velbetec.ricoh.util;

import com.velbetec.cdc.main.IPrinterCallbackFactory;
import com.velbetec.client.protocol.IPrinterCallback;
import com.velbetec.ricoh.InputStreamCallbackR;

public class RICOHPrinterCallbackFactory implements IPrinterCallbackFactory {

	/**
	 * Creates the Printer Callback 
	 */
	public IPrinterCallback getCallback() {
		return new InputStreamCallbackR();
	}

}
