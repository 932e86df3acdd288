package org.bouncycastle.crypto.tls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The record side of a TLS 1.0 connection: sorts the records that come in by content type,
 * handles alerts and application data, and hands handshake and change cipher spec messages to
 * the subclass that runs the handshake. Records are read and written through a
 * {@link RecordSignStream}.
 */
public abstract class TlsProtocolHandler
{
    protected static final short RL_CHANGE_CIPHER_SPEC = 20;
    protected static final short RL_ALERT = 21;
    protected static final short RL_HANDSHAKE = 22;
    protected static final short RL_APPLICATION_DATA = 23;

    protected static final short AP_close_notify = 0;
    protected static final short AP_unexpected_message = 10;
    protected static final short AP_handshake_failure = 40;
    protected static final short AP_bad_certificate = 42;
    protected static final short AP_unsupported_certificate = 43;
    protected static final short AP_illegal_parameter = 47;
    protected static final short AP_protocol_version = 70;
    protected static final short AP_internal_error = 80;

    protected static final short AL_warning = 1;
    protected static final short AL_fatal = 2;

    private static final String TLS_ERROR_MESSAGE = "Internal TLS error, this could be an attack";

    private ByteQueue applicationDataQueue = new ByteQueue();
    protected ByteQueue changeCipherSpecQueue = new ByteQueue();
    private ByteQueue alertQueue = new ByteQueue();
    protected ByteQueue handshakeQueue = new ByteQueue();

    /**
     * Typed as RecordSignStream: its hash and cipher suite fields hide those of RecordStream.
     */
    protected RecordSignStream rs;

    private TlsInputStream tlsInputStream;
    private TlsOuputStream tlsOutputStream;

    private boolean closed = false;
    private boolean failedWithError = false;

    public TlsProtocolHandler(InputStream is, OutputStream os)
    {
        this.rs = new RecordSignStream(this, is, os);
        this.tlsInputStream = new TlsInputStream(this);
        this.tlsOutputStream = new TlsOuputStream(this);
    }

    /**
     * Called by the record stream with the decoded payload of each record.
     */
    protected void processData(short protocol, byte[] buf, int offset, int len)
        throws IOException
    {
        switch (protocol)
        {
            case RL_CHANGE_CIPHER_SPEC:
                changeCipherSpecQueue.addData(buf, offset, len);
                processChangeCipherSpec();
                break;
            case RL_ALERT:
                alertQueue.addData(buf, offset, len);
                processAlert();
                break;
            case RL_HANDSHAKE:
                handshakeQueue.addData(buf, offset, len);
                processHandshake();
                break;
            case RL_APPLICATION_DATA:
                applicationDataQueue.addData(buf, offset, len);
                break;
        }
    }

    /**
     * Processes the complete handshake messages waiting in handshakeQueue.
     */
    protected abstract void processHandshake()
        throws IOException;

    /**
     * Processes the change cipher spec messages waiting in changeCipherSpecQueue.
     */
    protected abstract void processChangeCipherSpec()
        throws IOException;

    private void processAlert()
        throws IOException
    {
        while (alertQueue.size() >= 2)
        {
            byte[] tmp = new byte[2];
            alertQueue.read(tmp, 0, 2, 0);
            alertQueue.removeData(2);
            short level = tmp[0];
            short description = tmp[1];
            if (level == AL_fatal)
            {
                // The peer ends the connection; nothing is sent back.
                this.failedWithError = true;
                this.closed = true;
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
                throw new IOException(TLS_ERROR_MESSAGE);
            }
            else if (description == AP_close_notify)
            {
                // Answer a close_notify with our own and close.
                failWithError(AL_warning, AP_close_notify);
            }
            // Other warnings are ignored.
        }
    }

    /**
     * Returns up to len bytes of application data, reading records until some arrive; -1 once the
     * connection is closed cleanly.
     */
    protected int readApplicationData(byte[] buf, int offset, int len)
        throws IOException
    {
        while (applicationDataQueue.size() == 0)
        {
            if (this.closed)
            {
                if (this.failedWithError)
                {
                    throw new IOException(TLS_ERROR_MESSAGE);
                }
                return -1;
            }
            try
            {
                rs.readData();
            }
            catch (IOException e)
            {
                if (!this.closed)
                {
                    this.failWithError(AL_fatal, AP_internal_error);
                }
                throw e;
            }
        }
        len = Math.min(len, applicationDataQueue.size());
        applicationDataQueue.read(buf, offset, len, 0);
        applicationDataQueue.removeData(len);
        return len;
    }

    /**
     * Sends data as application data records of at most 2^14 bytes each.
     */
    protected void writeData(byte[] buf, int offset, int len)
        throws IOException
    {
        if (this.closed)
        {
            if (this.failedWithError)
            {
                throw new IOException(TLS_ERROR_MESSAGE);
            }
            throw new IOException("Sorry, connection has been closed, you cannot write more data");
        }
        do
        {
            int toWrite = Math.min(len, 1 << 14);
            rs.writeRecord(RL_APPLICATION_DATA, buf, offset, toWrite);
            offset += toWrite;
            len -= toWrite;
        }
        while (len > 0);
    }

    public TlsOuputStream getTlsOuputStream()
    {
        return this.tlsOutputStream;
    }

    public TlsInputStream getTlsInputStream()
    {
        return this.tlsInputStream;
    }

    /**
     * Sends an alert and closes the connection; a fatal alert also throws an IOException, as does
     * any call once the connection is closed.
     */
    protected void failWithError(short alertLevel, short alertDescription)
        throws IOException
    {
        if (!closed)
        {
            byte[] error = new byte[2];
            error[0] = (byte)alertLevel;
            error[1] = (byte)alertDescription;

            this.closed = true;

            if (alertLevel == AL_fatal)
            {
                this.failedWithError = true;
            }
            try
            {
                rs.writeRecord(RL_ALERT, error, 0, 2);
                rs.flush();
            }
            finally
            {
                rs.close();
            }
            if (alertLevel == AL_fatal)
            {
                throw new IOException(TLS_ERROR_MESSAGE);
            }
        }
        else
        {
            throw new IOException(TLS_ERROR_MESSAGE);
        }
    }

    /**
     * Closes the connection with a close_notify alert.
     */
    public void close()
        throws IOException
    {
        if (!closed)
        {
            this.failWithError(AL_warning, AP_close_notify);
        }
    }

    protected void flush()
        throws IOException
    {
        rs.flush();
    }
}
