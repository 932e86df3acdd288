package com.velbetec.cdc.encryption;

/**
 * an object implementing this interface is responsible for
 * providing a byte-array which will be used as key for encryption and
 * decryption of the velbetec proto-configuration.
 */
public interface ISystemPrimaryKeyManager {

    /**
     * The key returned here is used both to encrypt and to decrypt.
     */
    public byte[] getSystemPrimaryKey();
}
