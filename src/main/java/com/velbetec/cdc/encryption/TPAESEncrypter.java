/*
 * Encrypts and decrypts whole byte arrays with AES, creating and keying a new engine per call so
 * no cipher state is shared.
 */
package com.velbetec.cdc.encryption;

import com.velbetec.security.crypto.AESByteArrayEngine;

public class TPAESEncrypter implements ITPEncrypter {

    public byte[] decryptMessage(byte[] input, byte[] encryptionkey) {
        AESByteArrayEngine aes = new AESByteArrayEngine();
        aes.init(encryptionkey);
        // A null input throws NullPointerException at input.length.
        return aes.decodeCiphertext(input, 0, input.length);
    }

    public byte[] encryptMessage(byte[] input, byte[] encryptionkey) {
        AESByteArrayEngine aes = new AESByteArrayEngine();
        aes.init(encryptionkey);
        return aes.encodePlaintext(input, 0, input.length);
    }

}
