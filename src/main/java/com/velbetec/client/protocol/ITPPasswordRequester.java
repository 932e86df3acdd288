package com.velbetec.client.protocol;

/**
 * Supplies a password on demand; TPBlindPasswordRequester is one implementation.
 */
public interface ITPPasswordRequester {

    /**
     * requests a password via call to this function
     *
     * @return char array containing the password
     */
    char[] requestPassword();
}
