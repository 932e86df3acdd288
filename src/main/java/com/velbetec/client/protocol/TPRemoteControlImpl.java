/*
 * Serves the client-control command by asking the launcher thread to stop the client at the stored
 * address. closeClient returns false when remoteStop throws UnknownHostException, and showGUI
 * always returns false.
 */
package com.velbetec.client.protocol;

import com.velbetec.cdc.proto.client.ProtoLauncherThread;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TPRemoteControlImpl implements IRemoteControl {

    private ProtoLauncherThread launcher = null;
    private InetAddress address = null;

    public TPRemoteControlImpl(ProtoLauncherThread l, InetAddress addr) {
        launcher = l;
        address = addr;
    }

    public boolean closeClient() {
        try {
            return launcher.remoteStop(address);
        } catch (UnknownHostException e) {
        }
        return false;
    }

    public boolean showGUI() {
        return false;
    }

}
