package com.velbetec.client.protocol;

import java.io.IOException;
import java.io.InputStream;

public final class LittleEndianInputHelper {
    /**
     * reads next 16 bit as short little endian
     *
     * @param inStream
     * @return signed 16-bit value
     * @throws IOException
     */
    public static short readShort(InputStream inStream) throws IOException {
        int b1 = inStream.read();
        int b2 = inStream.read();

        // Low byte first: 0x34, 0x12 give 0x1234; the short cast keeps the sign, so 0xFF, 0xFF
        // gives -1.
        return (short) ((b2 & 255) << 8 | b1 & 255);
    }

    /**
     * reads next 32 bit as an int - little endian
     *
     * @param inStream
     * @return signed 32-bit value
     * @throws IOException
     */
    public static int readInt(InputStream inStream) throws IOException {
        int b1 = inStream.read();
        int b2 = inStream.read();
        int b3 = inStream.read();
        int b4 = inStream.read();

        // e.g. the bytes 01 00 00 80 give 0x80000001, a negative int.
        return (b4 & 255) << 24 | (b3 & 255) << 16 | (b2 & 255) << 8 | b1 & 255;
    }
}
