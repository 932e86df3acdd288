package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for CDataInputStream in terminal library
 */
public class CTPDataInputStream {

    private InputStream stream;

    private static long debugId = -8286702921872624592L;

    /**
     * Initializes the stream
     */
    public CTPDataInputStream(InputStream instream) {
        this.stream = instream;
    }

    /**
     * read a short from stream
     *
     * @return short
     * @throws IOException
     */
    public short ReadShort() throws IOException {
        // Little-endian: the bytes 0x34 then 0x12 give 0x1234.
        return LittleEndianInputHelper.readShort(stream);
    }

    /**
     * read an int from stream
     *
     * @return int
     * @throws IOException
     */
    public int ReadInt() throws IOException {
        return LittleEndianInputHelper.readInt(stream);
    }

    /**
     * read a byte from stream, 0 on read error
     */
    public byte ReadByte() {
        try {
            int iByte = stream.read();
            // End of stream (-1) becomes the byte 0xFF, not an error; only an IOException yields
            // 0.
            return (byte) iByte;
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(debugId, "ReadByte", e);
            return 0;
        }
    }

    /**
     * Reads a String of <length> bytes, one char per byte
     *
     * @param length
     * @return String
     */
    public String ReadString(int length) {
        StringBuffer result = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            // Each byte is sign-extended to a char, so 0xE4 becomes U+FFE4, not U+00E4.
            result.append((char) ReadByte());
        }
        return result.toString();
    }

    /**
     * @param bytes
     * @return actually skipped bytes from stream
     * @throws IOException
     */
    public int skipBytes(int bytes) throws IOException {
        // May skip fewer bytes than asked; callers must check the returned count.
        return (int) stream.skip(bytes);
    }

    /**
     * close stream
     *
     * @throws IOException
     */
    public void close() throws IOException {
        stream.close();
    }

    public InputStream InputStream() {
        return stream;
    }

}// CTPDataInputStream
