package com.velbetec.client.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * replacement for CDataOutputStream in terminalcode
 */
public class CTPDataOutputStream {

    protected DataOutputStream dataStream;

    private static long debugId = -7099312330069973754L;

    /**
     * Initializes the stream
     */
    public CTPDataOutputStream(OutputStream outstream) {
        // Every write goes through this wrapper, and writeBytes flushes it after each field.
        dataStream = new DataOutputStream(outstream);
    }

    /**
     * Flush
     */
    public void Flush() {
        Thread.yield();
    }

    /**
     * write a byte to stream
     *
     * @param b
     * @return success of operation
     */
    public boolean WriteByte(int b) {
        // Only the low 8 bits of b are written, e.g. 0x1FF writes 0xFF.
        return writeBytes(new byte[]{(byte) b});
    }

    /**
     * write a long to stream
     *
     * @param li
     * @return success of operation
     */

    public boolean WriteLong(long li) {
        // Bytes are gathered in memory first, so the value reaches the stream in one write, or not
        // at all if encoding fails.
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(LittleEndianOutputHelper.SIZEOF_LONG);
        if (LittleEndianOutputHelper.writeLong(li, bstream)) {
            return this.writeBytes(bstream.toByteArray());
        }
        return false;

    }

    /**
     * write an int to stream
     *
     * @param i
     * @return success of operation
     */
    public boolean WriteInt(int i) {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(LittleEndianOutputHelper.SIZEOF_INT);
        if (LittleEndianOutputHelper.writeInt(i, bstream)) {
            return this.writeBytes(bstream.toByteArray());
        }
        return false;
    }

    /**
     * write a short to stream
     *
     * @param s
     * @return success of operation
     */
    public boolean WriteShort(short s) {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(LittleEndianOutputHelper.SIZEOF_SHORT);
        if (LittleEndianOutputHelper.writeShort(s, bstream)) {
            return this.writeBytes(bstream.toByteArray());
        }
        return false;
    }

    /**
     * copies just ascii characters no conversion is done
     *
     * @param carr
     * @param length
     */
    public boolean WriteCharArray(char[] carr, int length) {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(length);
        // Characters are written straight to dataStream, one byte each; length must not exceed
        // carr.length unless carr is empty.
        if (LittleEndianOutputHelper.writeCharArrayASCII(carr, length, dataStream)) {
            return this.writeBytes(bstream.toByteArray());
        }
        return false;
    }

    /**
     * writes 2 Byte per Char -> UTF16
     */
    public boolean WriteCharArrayAsUnicode(char[] carr, int length) {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(length * 2);
        // Writes length chars as 2 bytes each, low byte first, straight to dataStream.
        if (LittleEndianOutputHelper.writeCharArrayUTF16(carr, length, dataStream)) {
            return this.writeBytes(bstream.toByteArray());
        }
        return false;
    }

    /**
     * writes the first length bytes of the array
     *
     * @param barr
     * @param length
     */
    public boolean WriteByteArray(byte[] barr, int length) {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(length);
        // length must lie between 0 and barr.length, or write throws IndexOutOfBoundsException.
        bstream.write(barr, 0, length);
        return this.writeBytes(bstream.toByteArray());
    }

    /**
     * @return original output stream
     */
    public DataOutputStream OutputStream() {
        return this.dataStream;
    }

    /**
     * writes bytes to the stream and flushes it
     *
     * @param bytes
     * @return success of operation
     */
    protected boolean writeBytes(byte[] bytes) {
        // Flushes after every write so each field is sent at once; an IOException is reported only
        // as false, with nothing logged.
        try {
            dataStream.write(bytes);
            dataStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
