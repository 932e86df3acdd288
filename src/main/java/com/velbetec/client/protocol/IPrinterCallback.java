package com.velbetec.client.protocol;

/**
 * Sink for print output; PackageCallbackPrinterImpl hands it to the decompressing stream.
 */
public interface IPrinterCallback {
    /**
     * open callback
     *
     * @param iPrinterId
     * @param pszJobName
     * @return success
     */
    int Open(int iPrinterId, String pszJobName);

    /**
     * write
     *
     * @param data
     * @return success
     */
    int Write(byte[] data);

    /**
     * close
     *
     * @param bOk
     */
    void Close(boolean bOk);
}
