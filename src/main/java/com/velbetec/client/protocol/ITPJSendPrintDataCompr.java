package com.velbetec.client.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * interface for the classes which handle the different compression algorithm,
 * but are called from the VelbeTecJAlgorithm instance. (delegated) That is the
 * other side of the CTPJPacket*.TPJ* stuff.
 */
interface ITPJSendPrintDataCompr {

    /**
     * creates the internal buffer and fills it with chars
     *
     * @param c
     * @param d
     * @param i
     */
    void sendChars(char[] c, String d, int i) throws IOException;

    /**
     * Sende die Daten komprimiert raus
     *
     * @param isIn
     * @param osOut
     */
    void compress(InputStream isIn, OutputStream osOut);

    /**
     * dekomprimiere die Daten in isIn
     *
     * @param isIn
     * @param osOut
     */
    void decompress(InputStream isIn, OutputStream osOut);

    /**
     * IsLastCmdInChain
     *
     * @return true -> begin cleanup
     */
    boolean IsLastCmdInChain();

    /**
     * copies the content of inStream into outStream, counts bytes copied
     *
     * @param inStream
     * @param outStream
     * @return bytes copied
     */
    int copyData(InputStream inStream, OutputStream outStream);

}
