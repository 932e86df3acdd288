package com.velbetec.client.protocol;

/**
 * Notified when the protocol starts and stops reading incoming data.
 */
public interface IStatusCallback {

    /**
     * called from during protocol
     *
     * @param onoff true for switching on (start reading) .
     */
    void ReadingData(boolean onoff);
}
