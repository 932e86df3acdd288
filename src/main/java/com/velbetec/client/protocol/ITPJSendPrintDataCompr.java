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
     * opens the printer given by the leading digits of printerId
     *
     * @param printerId
     * @param jobName
     * @param flags
     */
    void OpenPrintStream(char[] printerId, String jobName, int flags) throws IOException;

    /**
     * refuses the job and closes the printer without printing
     *
     * @param isIn
     * @param osOut
     */
    void DoCancelSendPrintDataCompr(InputStream isIn, OutputStream osOut);

    /**
     * reads the packets in isIn and prints them
     *
     * @param isIn
     * @param osOut
     */
    void DoSendPrintDataCompr(InputStream isIn, OutputStream osOut);

    /**
     * IsLastCmdInChain
     *
     * @return true -> begin cleanup
     */
    boolean IsLastCmdInChain();

    /**
     * copies the next packet of inStream to the printer, replies on outStream
     *
     * @param inStream
     * @param outStream
     * @return the packet's sequence number; 0 for the last packet or a failure
     */
    int copyData(InputStream inStream, OutputStream outStream);

}
