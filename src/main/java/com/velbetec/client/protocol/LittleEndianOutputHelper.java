package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

import java.io.IOException;
import java.io.OutputStream;

public final class LittleEndianOutputHelper {
    private static final long debugId = 937078682983620995L;

    public static final short SIZEOF_SHORT = 2;

    public static final short SIZEOF_INT = 4;

    public static final short SIZEOF_LONG = 8;

    /**
     * writes a 64 bit long in little endian order
     *
     * @param li
     * @param os
     * @return success
     * @trace: CTPDataOutputStream.WriteLong()
     */
    public static boolean writeLong(long li, OutputStream os) {
        // Bytes written before an IOException stay in os, so false means the value may be partly
        // written.
        try {
            // Lowest byte first: 0x0102030405060708 is written as 08 07 06 05 04 03 02 01; write
            // keeps only the low 8 bits of its argument.
            os.write((byte) (0xFF & (li >> (0 * 8))));
            os.write((byte) (0xFF & (li >> (1 * 8))));
            os.write((byte) (0xFF & (li >> (2 * 8))));
            os.write((byte) (0xFF & (li >> (3 * 8))));
            os.write((byte) (0xFF & (li >> (4 * 8))));
            os.write((byte) (0xFF & (li >> (5 * 8))));
            os.write((byte) (0xFF & (li >> (6 * 8))));
            os.write((byte) (0xFF & (li >> (7 * 8))));
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(debugId, "in long", e);
            return false;
        }
        return true;
    }

    /**
     * writes a 32 bit int in little endian order
     *
     * @param i
     * @param os
     * @return success
     * @trace: CTPDataOutputStream.WriteInt()
     */
    public static boolean writeInt(int i, OutputStream os) {
        try {
            // e.g. 0x12345678 is written as 78 56 34 12.
            os.write((byte) (0xFF & (i >> (0 * 8))));
            os.write((byte) (0xFF & (i >> (1 * 8))));
            os.write((byte) (0xFF & (i >> (2 * 8))));
            os.write((byte) (0xFF & (i >> (3 * 8))));
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(debugId, "in int", e);
            return false;
        }
        return true;
    }

    /**
     * writes a 16 bit short in little endian order
     *
     * @param s
     * @param os
     * @return success
     * @trace: CTPDataOutputStream.WriteShort()
     */
    public static boolean writeShort(short s, OutputStream os) {
        try {
            // The shift works on the sign-extended int, but only the low 8 bits of each result
            // reach the stream, so -2 writes FE FF.
            os.write((byte) (0xFF & (s >> (0 * 8))));
            os.write((byte) (0xFF & (s >> (1 * 8))));
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(debugId, "in short", e);
            return false;
        }
        return true;
    }

    /**
     * writes a byte
     *
     * @param b
     * @param os
     * @return success
     * @trace: CTPDataOutputStream.WriteByte()
     */
    public static boolean writeByte(int b, OutputStream os) {
        try {
            // Only the low 8 bits of b are written.
            os.write(b);
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(debugId, "in byte", e);
            return false;
        }
        return true;
    }

    /**
     * writes a char Array to output stream - no conversion is done!
     *
     * @param carr
     * @param length
     * @param os
     * @return success
     * @trace: CTPDataOutputStream.WriteCharArray()
     */
    public static boolean writeCharArrayASCII(char[] carr, int length, OutputStream os) {
        try {
            // An empty array writes length zero bytes as padding instead of failing.
            if (carr.length == 0) {
                for (int i = 0; i < length; i++) {
                    os.write((byte) '\0');
                }
                return true;
            }
            // For a non-empty array, length must not exceed carr.length, or
            // ArrayIndexOutOfBoundsException is thrown; it is not caught here.
            for (int i = 0; i < length; i++) {
                // Chars above 0xFF lose their high byte, e.g. U+0141 is written as 0x41.
                os.write((byte) carr[i]);
            }
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(debugId, "in asciiarr", e);
            return false;
        }
        return true;
    }

    /**
     * writes a char Array to output stream as UTF-16 little endian
     *
     * @param carr
     * @param length
     * @param os
     * @return success
     * @trace: CTPDataOutputStream.WriteCharArrayAsUnicode()
     */
    public static boolean writeCharArrayUTF16(char[] carr, int length, OutputStream os) {
        try {
            // Padding with zero chars takes 2 bytes per requested char, 2 * length in total.
            if (carr.length == 0) {
                for (int i = 0; i < length; i++) {
                    // write zero char
                    os.write((byte) '\0');
                    os.write((byte) '\0');
                }
                return true;
            }
            for (int i = 0; i < length; i++) {
                // writes unicode character in little endian
                os.write((byte) (0xFF & carr[i]));
                // e.g. U+20AC is written as AC 20.
                os.write((byte) (0xFF & (carr[i] >> (1 * 8))));
            }
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(debugId, "in unicode", e);
            return false;
        }
        return true;
    }

}
