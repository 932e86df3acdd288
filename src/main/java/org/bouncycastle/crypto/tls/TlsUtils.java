package org.bouncycastle.crypto.tls;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Some helper functions for the TLS implementation: reading and writing unsigned integers in
 * network byte order, the protocol version, and the TLS 1.0 pseudo random function.
 */
public class TlsUtils
{
    static byte[] toByteArray(String str)
    {
        char[] chars = str.toCharArray();
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i != bytes.length; i++)
        {
            bytes[i] = (byte)chars[i];
        }

        return bytes;
    }

    protected static void writeUint8(short i, OutputStream os)
        throws IOException
    {
        os.write(i);
    }

    protected static void writeUint8(short i, byte[] buf, int offset)
    {
        buf[offset] = (byte)i;
    }

    protected static void writeUint16(int i, OutputStream os)
        throws IOException
    {
        os.write(i >> 8);
        os.write(i);
    }

    /**
     * Writes a uint16 into buf at offset.
     */
    protected static void writeUint16(int i, byte[] buf, int offset)
    {
        buf[offset] = (byte)(i >> 8);
        buf[offset + 1] = (byte)i;
    }

    protected static void writeUint24(int i, byte[] buf, int offset)
    {
        buf[offset] = (byte)(i >> 16);
        buf[offset + 1] = (byte)(i >> 8);
        buf[offset + 2] = (byte)i;
    }

    protected static void writeUint64(long i, OutputStream os)
        throws IOException
    {
        for (int shift = 56; shift >= 0; shift -= 8)
        {
            os.write((int)(i >> shift));
        }
    }

    protected static short readUint8(InputStream is)
        throws IOException
    {
        int i = is.read();
        if (i == -1)
        {
            throw new EOFException();
        }
        return (short)i;
    }

    /**
     * Reads a uint16 from the stream.
     */
    protected static int readUint16(InputStream is)
        throws IOException
    {
        int i1 = is.read();
        int i2 = is.read();
        if ((i1 | i2) < 0)
        {
            throw new EOFException();
        }
        return i1 << 8 | i2;
    }

    protected static int readUint24(InputStream is)
        throws IOException
    {
        int i1 = is.read();
        int i2 = is.read();
        int i3 = is.read();
        if ((i1 | i2 | i3) < 0)
        {
            throw new EOFException();
        }
        return (i1 << 16) | (i2 << 8) | i3;
    }

    protected static void readFully(byte[] buf, InputStream is)
        throws IOException
    {
        int read = 0;
        int i;
        while (read != buf.length)
        {
            i = is.read(buf, read, (buf.length - read));
            if (i == -1)
            {
                throw new EOFException();
            }
            read += i;
        }
    }

    /**
     * Reads two bytes and fails the connection unless they are version 3.1 (TLS 1.0).
     */
    protected static void checkVersion(InputStream is, TlsProtocolHandler handler)
        throws IOException
    {
        int i1 = is.read();
        int i2 = is.read();
        if ((i1 != 3) || (i2 != 1))
        {
            handler.failWithError(TlsProtocolHandler.AL_fatal, TlsProtocolHandler.AP_protocol_version);
        }
    }

    protected static void writeVersion(OutputStream os)
        throws IOException
    {
        os.write(3);
        os.write(1);
    }

    /**
     * P_hash of RFC 2246 section 5: fills out with HMAC(secret, A(i) + seed), A(0) = seed.
     */
    private static void hmac_hash(Digest digest, byte[] secret, byte[] seed, byte[] out)
    {
        HMac mac = new HMac(digest);
        KeyParameter param = new KeyParameter(secret);
        byte[] a = seed;
        int size = digest.getDigestSize();
        int iterations = (out.length + size - 1) / size;
        byte[] buf = new byte[mac.getMacSize()];
        byte[] buf2 = new byte[mac.getMacSize()];
        for (int i = 0; i < iterations; i++)
        {
            mac.init(param);
            mac.update(a, 0, a.length);
            mac.doFinal(buf, 0);
            a = buf;
            mac.init(param);
            mac.update(a, 0, a.length);
            mac.update(seed, 0, seed.length);
            mac.doFinal(buf2, 0);
            System.arraycopy(buf2, 0, out, (size * i), Math.min(size, out.length - (size * i)));
            buf = new byte[mac.getMacSize()];
        }
    }

    /**
     * The TLS 1.0 PRF: P_MD5 over the first half of the secret XOR P_SHA-1 over the second half,
     * both with label + seed; fills buf.
     */
    protected static void PRF(byte[] secret, byte[] label, byte[] seed, byte[] buf)
    {
        int s_half = (secret.length + 1) / 2;
        byte[] s1 = new byte[s_half];
        byte[] s2 = new byte[s_half];
        System.arraycopy(secret, 0, s1, 0, s_half);
        System.arraycopy(secret, secret.length - s_half, s2, 0, s_half);

        byte[] ls = new byte[label.length + seed.length];
        System.arraycopy(label, 0, ls, 0, label.length);
        System.arraycopy(seed, 0, ls, label.length, seed.length);

        byte[] prf = new byte[buf.length];
        hmac_hash(new MD5Digest(), s1, ls, prf);
        hmac_hash(new SHA1Digest(), s2, ls, buf);
        for (int i = 0; i < buf.length; i++)
        {
            buf[i] ^= prf[i];
        }
    }
}
