/*
 * Supplies printer callbacks; ProtoConfManager calls getCallback once per protocol instance it
 * creates.
 */
package com.velbetec.cdc.main;

import com.velbetec.client.protocol.IPrinterCallback;

public interface IPrinterCallbackFactory {

    public IPrinterCallback getCallback();
}
