/*
 * Frames TLS-style records over an input and an output stream for a TlsProtocolHandler. readData
 * reads a one-byte content type, checks the version, reads a two-byte length and that many bytes,
 * decodes them with readCipherSuite and hands the plaintext to the handler. writeRecord hashes
 * handshake plaintext into both combined hashes, encodes it with writeCipherSuite, adds a
 * five-byte header carrying version 3.1, and flushes each record.
 */
package org.bouncycastle.crypto.tls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordStream
{
    private TlsProtocolHandler handler;
    private InputStream        is;
    private OutputStream       os;

    protected CombinedHash     handshakeHash;
    protected CombinedHash     pendingHandshakeHash;

    /**
     * Reads use readCipherSuite and writes use writeCipherSuite, so the two directions can switch
     * suites separately. Both start as one shared null-suite instance.
     */
    protected TlsCipherSuite   readCipherSuite = null;
    protected TlsCipherSuite   writeCipherSuite = null;

    protected RecordStream(
        TlsProtocolHandler handler,
        InputStream        is,
        OutputStream       os)
    {
        this.handler = handler;
        this.is = is;
        this.os = os;

        this.handshakeHash = new CombinedHash();
        this.pendingHandshakeHash = new CombinedHash();
        this.readCipherSuite = new TlsNullCipherSuite();
        this.writeCipherSuite = this.readCipherSuite;
    }

    public void readData()
        throws IOException
    {
        short type;

        // The first byte is taken directly as the content type, and no zero bytes are skipped.
        type = TlsUtils.readUint8(is);

        TlsUtils.checkVersion(is, handler);

        int size = TlsUtils.readUint16(is);
        byte[] buf = readRecordPayload(type, is, size);

        handler.processData(type, buf, 0, buf.length);
    }


    protected byte[] readRecordPayload(
        short contentType, InputStream is,
        int size)
        throws IOException
    {
        // The full ciphertext is read into a buffer of the header length before it is decoded.
        byte[] buf = new byte[size];
        TlsUtils.readFully(buf, is);
        return readCipherSuite.decodeCiphertext(contentType, buf, 0, buf.length, handler);
    }

    protected void writeRecord(
        short contentType,
        byte[] data,
        int offSet,
        int len)
        throws IOException
    {
        // Update handshake hash (content type 22 = handshake)
        if (contentType == TlsProtocolHandler.RL_HANDSHAKE)
        {
            // Both hashes take the plaintext before encoding.
            handshakeHash.update(data, offSet, len);
            this.pendingHandshakeHash.update(data, offSet, len);
        }

        data = writeCipherSuite.encodePlaintext(contentType, data, offSet, len);

        // For example, 16 encoded bytes give a 21-byte record whose length field is 16.
        int fullSize = data.length + 5;
        byte[] record = new byte[fullSize];
        TlsUtils.writeUint8(contentType, record, 0);
        // Record version 3.1
        TlsUtils.writeUint8((short) 3, record, 1);
        TlsUtils.writeUint8((short) 1, record, 2);
        TlsUtils.writeUint16(data.length, record, 3);
        System.arraycopy(data, 0, record, 5, data.length);

        os.write(record);
        // Each record is flushed as soon as it is written.
        os.flush();
    }

    protected void close()
    {
        // Both streams get closed even if the first close fails. When both fail, the output
        // stream's exception is rethrown unchecked.
        IOException e = null;

        try
        {
            this.is.close();
        }
        catch (IOException ex)
        {
            e = ex;
        }

        try
        {
            this.os.close();
        }
        catch (IOException ex)
        {
            e = ex;
        }

        if (e != null)
        {
            throw sneakyThrow(e);
        }
    }

    protected void flush()
        throws IOException
    {
        this.os.flush();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
