package com.velbetec.client.protocol;

/**
 * class TPJCmdCtrlClient : handles CTRL commands IThnClntProto.CMD_CTRL_CLNT
 * <br>
 * <br>
 * Keep state in here if necessary. this class is protocol/instance specific.
 * More sessions means more instances.
 */
public class TPJCmdCtrlClient extends TPJCmdImpl implements IProtoCommandImpl {

	private IRemoteControl remoteControl = null;

	public TPJCmdCtrlClient(IRemoteControl remoteControl) {
		this.remoteControl = remoteControl;

	}

	/**
	 * Without a remote control the command is refused up front, so nothing is sent back.
	 */
	public boolean CheckRestriction() {
		if (remoteControl != null) {
			// remote control is enabled
			return true;
		} else {
			// do not even send attribute back
			return false;
		}
	}

	public String CommandName() {
		return "CMD 0x0F";
	}

	public void DoHandle(ProtocolContext prot, CTPDataInputStream inStream,
			CTPDataOutputStream outStream) {
		// The command carries no payload; dwData selects quit or show GUI, and other values do
		// nothing.
		if (remoteControl == null)
			return;

		// protocol: nothing follows
		if (prot.dwData == IThnClntProto.DWDATA_QUIT_CLNT) {
			// handle quit
			remoteControl.closeClient();
		} else if (prot.dwData == IThnClntProto.DWDATA_SHOW_CLNT_GUI) {
			remoteControl.showGUI();
		}
	}
}
