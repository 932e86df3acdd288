/*
 * Pass-through encrypter: both methods return the input array itself and ignore the key.
 */
package com.velbetec.cdc.encryption;

public class TPBlindEncrypter implements ITPEncrypter {

    public byte[] decryptMessage(byte[] input, byte[] encryptionkey) {
        return input;
    }

    public byte[] encryptMessage(byte[] input, byte[] encryptionkey) {
        return input;
    }

}
