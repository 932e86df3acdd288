/*
 * Base for security callbacks that holds the configuration fields the interface setters fill. It
 * leaves socket creation, init and the byte-array certificate setter to subclasses. The
 * initialized flag starts false, and only subclass code can change it.
 */
package com.velbetec.client.protocol.security;

import com.velbetec.client.security.SecurityNotSupportedException;
import com.velbetec.client.security.TPSSlSocket;

public abstract class ProtoSecurityCallback implements ISecurityCallback {

    protected String[] allowedSecurityImplementations;

    protected String certificateStore;

    protected char[] password;

    protected String certificate;

    protected boolean initialized;

    public ProtoSecurityCallback() {
        // Starting with an empty array rather than null lets addAllowedSecurityImplementation and
        // the getter work without a null check.
        this.allowedSecurityImplementations = new String[0];
        this.certificateStore = null;
        this.password = null;
        this.certificate = null;
        this.initialized = false;
    }

    public abstract TPSSlSocket getSocket();

    public abstract boolean init() throws SecurityNotSupportedException;

    public void addAllowedSecurityImplementation( final String toAdd ) {

        // The array grows by exactly one slot on each call. For example, with two names present a
        // three-slot array is made, two names are copied, and the new one goes in index 2.
        // Duplicates and null are stored as given.
        final String[] enlarged =
            new String[ this.allowedSecurityImplementations.length + 1 ];
        System.arraycopy( this.allowedSecurityImplementations,
                          0,
                          enlarged,
                          0,
                          this.allowedSecurityImplementations.length );
        enlarged[ this.allowedSecurityImplementations.length ] = toAdd;
        this.allowedSecurityImplementations = enlarged;

    }

    public String[] getAllowedSecurityImplementations() {
        // Returns the internal array itself, so a caller that writes into it changes the stored
        // list.
        return this.allowedSecurityImplementations;
    }

    /**
     * This String overload stores a name in the certificate field; the abstract byte[] overload is
     * separate and left to subclasses.
     */
    public void setCertificate( final String file ) {
        this.certificate = file;
    }

    public void setCertificateStore( final String file ) {
        this.certificateStore = file;
    }

    public void setPassword( final char[] password ) {
        // Keeps the caller's array reference, so later changes to that array are visible here.
        this.password = password;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public abstract void setCertificate( byte[] certificate );

}
