package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

/**
 * Class to implement the Protocol's CMD 0x12, Data packets
 */
final class PrintDataCommand2 extends TPJCmdImpl implements IProtoCommandImpl {

	private static final String COMMAND_TAG = "TPJCmd_Cmd12";

	private ITPJSendPrintDataCompr printDataHandler;

	public PrintDataCommand2() {
		printDataHandler = PrintDataSession.getInstance();
	}

	public void DoHandle(ProtocolContext context, CTPDataInputStream in, CTPDataOutputStream out) {
		if (printDataHandler == null) {
			TPJDbg.GetInstance().ERRLOG(12L, "no handler");
			/* Cancel immediately when no handler is set */
			DoCancel(in, out);
			return;
		}
		printDataHandler.DoSendPrintDataCompr(in.InputStream(), out.OutputStream());
	}

	public String CommandName() {
		return "CMD 0x12";
	}
	
	public boolean IsLastCmdInChain() {
		// without a handler DoCancel has ended the chain
		if (printDataHandler == null) {
			return lastCmdInChain;
		}
		return printDataHandler.IsLastCmdInChain();
	}	

}
