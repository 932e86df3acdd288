/*
 * Encrypts or decrypts a byte array under a key supplied by the caller.
 */
package com.velbetec.cdc.encryption;

public interface ITPEncrypter {

    public byte[] encryptMessage(byte[] input, byte[] encryptionkey);

    public byte[] decryptMessage(byte[] input, byte[] encryptionkey);

}
