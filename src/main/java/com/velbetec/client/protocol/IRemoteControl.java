/*
 * Actions a remote command may trigger: closing the client or showing its GUI.
 */
package com.velbetec.client.protocol;

public interface IRemoteControl {
	boolean closeClient();

	boolean showGUI();
}
