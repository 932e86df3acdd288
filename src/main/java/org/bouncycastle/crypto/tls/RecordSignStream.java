/*
 * Reads and writes TLS-style records over a pair of streams, like RecordStream, but keeps its own
 * handler, stream, hash and cipher-suite fields, which hide those of the base class, so the
 * overriding methods here use only this class's copies. Incoming records are read by skipping
 * leading zero bytes, checking the version, reading a length-prefixed payload, decoding it with
 * readCipherSuite and passing the plaintext to the handler. Outgoing records are encoded with
 * writeCipherSuite and framed with a five-byte header, and application data records are also
 * followed by five zero bytes. checkEncrypted decodes a given ciphertext and compares it with the
 * expected plaintext, but only after a round-trip test of both suites passes.
 */
package org.bouncycastle.crypto.tls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;

public class RecordSignStream
    extends RecordStream
{
    private TlsProtocolHandler handler;
    private InputStream        is;
    private OutputStream       os;

    /**
     * These fields hide the base class fields of the same name, and writeRecord here updates these
     * copies.
     */
    protected CombinedHash     handshakeHash;
    protected CombinedHash     pendingHandshakeHash;

    public CombinedHash     certificateVerifyHash;
    public Digest md5;
    public Digest sha1;


    protected TlsCipherSuite   readCipherSuite = null;
    protected TlsCipherSuite   writeCipherSuite = null;
    protected RecordSignStream(
        TlsProtocolHandler handler,
        InputStream        is,
        OutputStream       os)
    {
        // The base constructor sets up its own state with the same streams, and the assignments
        // below fill this class's separate copies.
        super(handler, is, os);
        this.handler = handler;
        this.is = is;
        this.os = os;

        this.handshakeHash = new CombinedHash();
        this.pendingHandshakeHash = new CombinedHash();
        this.certificateVerifyHash = new CombinedHash();
        this.md5 = new MD5Digest();
        this.sha1=new SHA1Digest();
        // Both directions start with one shared null-suite instance until other code assigns a
        // different suite.
        this.readCipherSuite = new TlsNullCipherSuite();
        this.writeCipherSuite = this.readCipherSuite;
    }

    public void readData()
        throws IOException
    {
        short type;

        // Skip zero bytes before the record header
        do
        {
            type = TlsUtils.readUint8(is);
        }
        while (type == 0);

        if (type != 0)
        {
            TlsUtils.checkVersion(is, handler);
        }

        // The two-byte length gives the number of ciphertext bytes that readRecordPayload reads
        // before decoding.
        int size = TlsUtils.readUint16(is);
        byte[] buf = readRecordPayload(type, is, size);

        // The handler gets the decoded plaintext, whose length can differ from size.
        handler.processData(type, buf, 0, buf.length);
    }


    public int readAdditionalData()
            throws IOException
    {
        // available() only estimates how many bytes can be read without blocking. A record is read
        // only when more than 200 are reported, so 150 available returns -1 and consumes nothing.
        int available=is.available();
        if(available>200)
        {
            short type;

            // Skip zero bytes before the record header
            do
            {
                type = TlsUtils.readUint8(is);
            }
            while (type == 0);

            if (type != 0)
            {
                TlsUtils.checkVersion(is, handler);
            }

            int size = TlsUtils.readUint16(is);
            byte[] buf = readRecordPayload(type, is, size);

            handler.processData(type, buf, 0, buf.length);
            // Returns the ciphertext length from the header, not the decoded length buf.length.
            return size;
        }
        else
        {
            return -1;
        }

    }

    protected byte[] readRecordPayload(
        short contentType, InputStream is,
        int size)
        throws IOException
    {
        // The whole payload is read into a buffer of the header length, at most 65535 bytes,
        // before it is decoded.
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
            // All three hashes take the plaintext before encoding, so they cover the handshake
            // bytes as written by the caller.
            handshakeHash.update(data, offSet, len);
            this.pendingHandshakeHash.update(data, offSet, len);
            this.certificateVerifyHash.update(data,offSet,len);
        }

        data = writeCipherSuite.encodePlaintext(contentType, data, offSet, len);

        if(!(writeCipherSuite instanceof TlsNullCipherSuite) && contentType == TlsProtocolHandler.RL_APPLICATION_DATA) {
        }

        // The header is type (1 byte), version (2 bytes) and length (2 bytes). For example, 32
        // encoded bytes give a 37-byte record whose length field is 32.
        int fullSize = data.length + 5;
        byte[] record = new byte[fullSize];
        TlsUtils.writeUint8(contentType, record, 0);
        // Record version 3.1
        TlsUtils.writeUint8((short) 3, record, 1);
        TlsUtils.writeUint8((short) 1, record, 2);
        TlsUtils.writeUint16(data.length, record, 3);
        System.arraycopy(data, 0, record, 5, data.length);


        // Application data (type 23) records are followed by five zero bytes
        if(contentType==TlsProtocolHandler.RL_APPLICATION_DATA)
        {
            // The record and its padding are joined so os gets a single write of fullSize + 5
            // bytes.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(record);
            out.write(new byte[5]);
            os.write(out.toByteArray());
        }
        else
        {
            // Nothing in writeRecord flushes, so buffered output goes out only after flush() or
            // writeBlind.
            os.write(record);
        }
    }

    protected void close()
    {
        // Both streams get closed even if the first close fails. When both fail, the output
        // stream's exception is the one rethrown.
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
            // sneakyThrow rethrows the IOException unchecked, so close() needs no throws clause.
            // The leading throw is only there because sneakyThrow never returns normally.
            throw sneakyThrow(e);
        }
    }

    protected void flush()
        throws IOException
    {
        this.os.flush();
    }


    public void writeBlind(
            byte[] data)
            throws IOException
    {
        // The bytes go straight to the output stream with no header, encoding or hashing.
        this.os.write(data);
        this.os.flush();
    }


    public boolean checkEncrypted(
            short contentType,
            byte[] expected,
            int offSet,
            int len,
            byte[] encryped)
    {
        byte[] decryped=new byte[0];
        // If the two suites fail the round-trip check, the result is false without decoding
        // encryped.
        if(!testCipherRoundTrip())
        {
            return false;
        }

        try
        {
            // Any exception from decoding becomes false instead of propagating.
            decryped=readCipherSuite.decodeCiphertext(contentType,encryped,0,encryped.length, handler);
        }
        catch (Exception ex)
        {
            return false;
        }

        // A match needs equal length and equal bytes at every position.
        if(expected.length!=decryped.length)
        {
            return false;
        }
        else
        {
            for(int i=0;i<expected.length;i++)
            {
                if(expected[i]!=decryped[i])
                {
                    return false;
                }
            }

            return true;
        }
    }

    private boolean testCipherRoundTrip()
    {
        byte[] original=("Hello World").getBytes();
        byte[] encrypted=null;
        byte[] decrypted=null;
        try
        {
            // The sample is encoded with writeCipherSuite and decoded with readCipherSuite, so
            // this passes only when the current pair reverses each other.
            encrypted=writeCipherSuite.encodePlaintext(TlsProtocolHandler.RL_APPLICATION_DATA,original,0,original.length);
            decrypted=readCipherSuite.decodeCiphertext(TlsProtocolHandler.RL_APPLICATION_DATA,encrypted,0,encrypted.length, handler);
        }
        catch (IOException e)
        {
            // After an IOException, decrypted stays null and bytesEqual(null, original) returns
            // false.
            e.printStackTrace();
        }

        return bytesEqual(decrypted,original);
    }

    private boolean bytesEqual(byte[] one, byte[] second)
    {
        // Two null arrays count as equal, and exactly one null counts as unequal.
        if(one==null ||second==null)
        {
            if(one==null && second==null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        if (one.length!=second.length)
        {
            return false;
        }
        else
        {
            for(int i=0;i<one.length;i++)
            {
                if(one[i]!=second[i])
                {
                    return false;
                }
            }
            return true;
        }
    }


    private byte[] readRecordFromStream(InputStream is) throws IOException {
        short contentType = TlsUtils.readUint8(is);
        TlsUtils.checkVersion(is, handler);

        int size = TlsUtils.readUint16(is);
        byte[] payload = readRecordPayload(contentType, is, size);
        return payload;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
