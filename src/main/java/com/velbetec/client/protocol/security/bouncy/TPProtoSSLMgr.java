/*
 * Switches a protocol connection over to an encrypted channel. IsSupported asks the protocol's
 * security callback to initialize and retries when the key is wrong, using a new password from the
 * configuration. DoStartEncryption then takes the callback's socket, runs the handshake, and
 * continues command processing on a new protocol instance built on that socket's streams.
 * IsSupported has to succeed before DoStartEncryption, because the socket comes from the
 * initialized callback.
 */
package com.velbetec.client.protocol.security.bouncy;

import com.velbetec.client.protocol.TPJProto;
import com.velbetec.client.security.SecurityNotSupportedException;
import com.velbetec.client.security.SecurityWrongKeyException;
import com.velbetec.client.security.TPSSlSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TPProtoSSLMgr {
    private String logTag = "TPJSSLMgr";

    private Log log = LogFactory.getLog( getClass() );

    private TPJProto protocol;

    TPSSlSocket socket = null;

    InputStream in;

    OutputStream out;

    public TPProtoSSLMgr( final TPJProto protocol ) {
        System.out.println( "TPProtoSSLMgr - creating" );
        this.protocol = protocol;
        System.out.println( "TPProtoSSLMgr - created " );
    }

    /**
     * Returns true only if the callback's init reports success within the allowed attempts.
     */
    public boolean IsSupported() {

        boolean result = false;

        // without a security callback encryption is not supported
        if ( this.protocol.getM_oSecurityCallback() == null ) {
            return false;
        }

        // triesNo starts at 1 and is incremented before each attempt, so the loop runs with values
        // 1 and 2, giving at most two init attempts.
        int triesNo = 1;

        while ( ( !result ) && ( triesNo < 3 ) ) {
            triesNo++;

            try {

                result = this.protocol.getM_oSecurityCallback().init();
            }
            catch ( final SecurityNotSupportedException exc ) {
                // A not-supported result is final: it is logged and the loop ends without
                // retrying.
                this.log.error( exc );
                result = false;
                break;
            }
            catch ( final Exception exc ) {
                // only a wrong key leads to a retry with a new password
                if ( !( exc instanceof SecurityWrongKeyException ) ) {
                    // Any exception other than a wrong key propagates to the caller.
                    throw exc;
                }
                // After a wrong key, the configuration is asked for a new password before the next
                // attempt.
                this.protocol.getM_oSecurityCallback().setPassword( this.protocol.getM_oConf()
                    .requestNewEncryptionPassword() );
            }
        }
        return result;
    }

    /**
     * I/O failures during the handshake or stream setup are logged and not rethrown, so the caller
     * gets no signal that encryption did not start.
     */
    public void DoStartEncryption( final InputStream in, final OutputStream out ) {

        this.log.info( "starting" );
        try {

            this.log.info( "setting socket to null" );

            this.log.info( "getting socket" );
            final TPSSlSocket sslSocket = this.protocol.getM_oSecurityCallback().getSocket();
            this.log.info( "socket created" );

            this.log.info( "checked" );
            // The handshake has to finish before the socket's streams are handed to the new
            // protocol instance.
            sslSocket.startHandshake();

            this.log.info( "handshake initialized" );
            this.log.info( "inputstream != null: " + ( sslSocket.getInputStream() != null ) );

            TPJProto oProto;

            // The new protocol instance reads and writes through the secured socket's streams
            // rather than the original ones.
            oProto =
                this.protocol.CreateNewProtoInstance( sslSocket.getInputStream(), sslSocket.getOutputStream() );

            this.log.info( "proto created" );

            // Resumes command processing on the new instance, which now talks over the secured
            // streams.
            oProto.continueCommand();
            this.log.info( "finished" );

        }
        catch ( final IOException e ) {
            this.log.error( e );

        }

    }

}
