package com.velbetec.cdc.encryption;

public class BlindSystemPrimaryKeyManager implements ISystemPrimaryKeyManager {

    /**
     * always returns an empty byte-array
     */
    public byte[] getSystemPrimaryKey() {
        // Allocates a new zero-length array on every call.
        return new byte[0];
    }

}
