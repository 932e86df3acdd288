/*
 * Implements the socket interface over a stream pair supplied by the caller instead of a real
 * connection. Host name, address and port are plain stored values that do no networking. close and
 * startHandshake do nothing, so the streams come back exactly as they were given and this class
 * neither encrypts nor closes them.
 */
package com.velbetec.client.security;

import java.io.InputStream;
import java.io.OutputStream;

public class TPSSLBlindSocket implements TPSSlSocket {
    private InputStream in;

    private OutputStream out;

    private String hostName;

    private String hostAddress;

    private int port;

    public TPSSLBlindSocket( final InputStream in , final OutputStream out, final String hostName , final String hostAddress , final int port ) {
        this.in = in;
        this.out = out;
        this.port = port;
        this.hostName = hostName;
        this.hostAddress = hostAddress;
    }

    /**
     * Does not close the wrapped streams; their owner must close them.
     */
    public void close() {

    }

    public String getHostName() {
        return this.hostName;
    }

    public InputStream getInputStream() {

        return this.in;
    }

    public OutputStream getOutputStream() {

        return this.out;
    }

    public int getPort() {

        return this.port;
    }

    /**
     * No handshake happens, so callers that always call startHandshake can use this class without
     * extra checks.
     */
    public void startHandshake() {

    }

    /**
     * Replaces the stream that later getInputStream calls return.
     */
    public void setInputStream( final InputStream in ) {
        this.in = in;

    }

    public void setOutputStream( final OutputStream out ) {
        this.out = out;

    }

    public void setPort( final int port ) {
        this.port = port;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velbetec.client.security.TPSSlSocket#getHostAddress()
     */
    public String getHostAddress() {

        return this.hostAddress;
    }

    public void setHostAddress( final String hostAddress ) {
        this.hostAddress = hostAddress;

    }

}
