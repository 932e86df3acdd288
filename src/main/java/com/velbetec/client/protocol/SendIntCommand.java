/*
 * Handles CMD 0x08 by writing the integer given at construction to the output stream. It does not
 * read the context or the input stream.
 */
package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

/**
 * Class to implement the Protocol's CMD 0x08
 */
final class SendIntCommand extends TPJCmdImpl implements IProtoCommandImpl {

	private String COMMAND_TAG = "TPJCmd_Cmd08";

	/**
	 * Fixed at construction, so each DoHandle call writes the same integer.
	 */
	int value;
	
	public SendIntCommand(int bytes) {
		value = bytes;
	}
	
	public void DoHandle(ProtocolContext context, CTPDataInputStream in, CTPDataOutputStream out) {
		writeValue(out);
	}

	public String CommandName() {
		return "CMD 0x08";
	}

	private void writeValue(CTPDataOutputStream out) {
		TPJDbg.GetInstance().TRACE_FUNC(COMMAND_TAG, "DoSend");
		out.WriteInt(value);
	}
}
