/*
 * Returns one shared static key array, built once from a fixed phrase, on every call.
 */
package com.velbetec.cdc.encryption;

public class DefaultSystemPrimaryKeyManager implements ISystemPrimaryKeyManager {

    private static byte[] key =
            "the sparrows and the nightingale's".getBytes();

    public byte[] getSystemPrimaryKey() {
        return key;
    }

}
