package com.velbetec.cdc.main;

import com.velbetec.client.protocol.security.ISecurityCallback;

import java.io.InputStream;
import java.net.Socket;

/**
 * creates security callbacks and checks certificate stores
 * for the environment this protoadapter is running in.
 * <p>
 * the <code>checkCertificateStore </code>method is already implemented in the abstract version, but it may
 * be overwritten for more specific tests
 */
public interface ISecurityManagerFactory {

    /**
     * returns a proper encryption callback
     * @param socket - if socket is not null this will be used by any certificate store layout (e.g. key or trust-store)
     *                 however, the factory may not depend on a valid socket to be present
     * @param manager - the protoadapter manager running this factory
     */
    public ISecurityCallback createCallback(Socket socket, ProtoConfManager manager);

    
    /**
     * Return codes of checkCertificateStore; callers compare against these exact values.
     */
    public static final int CERTIFICATE_OK = 1;
    public static final int CERTIFICATE_TOOLARGE = 2;
    /**
     * The abstract implementation returns this for both stream failures and unreadable formats, so
     * the two cannot be told apart.
     */
    public static final int CERTIFICATE_IOEX = 3;
    
    /**
     * reads or parses the given certificate with a specific manager for the certificate store and 
     * checks if it is valid and has the proper length
     * @param certificateStream - a stream to a binary certificate store
     * @param password - the password for opening the keystore. the password will also be used
     *                   for the certificate. hence the current implementation only supports keystores
     *                   using the same password for keystore and certificate.
     * @return - one of CERTIFICATE_OK, CERTIFICATE_TOOLARGE or CERTIFICATE_IOEX
     */
    public int checkCertificateStore(InputStream certificateStream, char[] password);

    /**
     * returns the maximum certificate filesize accepted by checkCertificateStore
     */
    public int getMaxLength();
}
