package com.velbetec.cdc.main;

import com.velbetec.client.protocol.security.ISecurityCallback;
import com.velbetec.util.pkcs12.PKCS12RSASingleROStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Abstract class implementing the methods concerning certificate store checks.
 * Derivate classes must only care for creating a matching callback.
 */
public abstract class AbstractSecurityManagerFactory implements ISecurityManagerFactory {

    /**
     * Limit in bytes, compared against available() before parsing.
     */
    private int maxLength = 5000;

    public int checkCertificateStore(InputStream certificateStream, char[] password) {
        try {
            // available() counts only bytes readable without blocking, which can be fewer than the
            // full length. A null stream throws here and yields CERTIFICATE_IOEX.
            if (certificateStream.available() > getMaxLength())
                return CERTIFICATE_TOOLARGE;
            PKCS12RSASingleROStore rostore = new PKCS12RSASingleROStore();
            rostore.load(certificateStream, password);
        } catch (IOException e) {
            // the input stream seems to be broken
            return CERTIFICATE_IOEX;
        } catch (Exception e) {
            // the certificate could not be read, wrong format
            return CERTIFICATE_IOEX;
        }
        // The stream is not closed here; the caller keeps ownership.
        return CERTIFICATE_OK;
    }

    /**
     * returns the maximum certificate filesize accepted by checkCertificateStore
     */
    public int getMaxLength() {
        return maxLength;
    }

    public abstract ISecurityCallback createCallback(Socket socket, ProtoConfManager manager);

}
