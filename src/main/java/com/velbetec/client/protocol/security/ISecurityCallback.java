/*
 * Declares what a security callback provides: it collects the allowed implementation names, a
 * certificate store name, certificate bytes and a password, and init prepares it. After that,
 * getSocket supplies the secured socket and isInitialized reports whether setup has run.
 */
package com.velbetec.client.protocol.security;

import com.velbetec.client.security.SecurityNotSupportedException;
import com.velbetec.client.security.TPSSlSocket;

public interface ISecurityCallback {

    public abstract TPSSlSocket getSocket();

    public abstract boolean init() throws SecurityNotSupportedException;

    public abstract String[] getAllowedSecurityImplementations();

    public abstract void addAllowedSecurityImplementation( String implementation );

    public abstract void setCertificateStore( String filename );

    public abstract void setCertificate( byte[] certificate );

    public abstract void setPassword( char[] password );

    public abstract boolean isInitialized();

}
