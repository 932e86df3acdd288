/*
 * Reads little-endian 16-bit and 32-bit integers from a stream, lowest byte first. At end of
 * stream read returns -1, and masking turns that into 0xFF without raising an error.
 */
package com.velbetec.client.security;

import java.io.IOException;
import java.io.InputStream;

public final class LittleEndianInputHelper {
	
	public static short readShort(InputStream inputStream) throws IOException {
		int byte0 = inputStream.read();
		int byte1 = inputStream.read();
		// For example, bytes 0x34 then 0x12 give 0x1234.
		return (short) (((byte0 & 0xFF) | ((byte1 & 0xFF) << 8)));
	}

	public static int readInt(InputStream inputStream) throws IOException {
		int byte0 = inputStream.read();
		int byte1 = inputStream.read();
		int byte2 = inputStream.read();
		int byte3 = inputStream.read();
		// For example, bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
		return ((byte0 & 0xFF) | ((byte1 & 0xFF) << 8) | ((byte2 & 0xFF) << 16) | ((byte3 & 0xFF) << 24));
	}
	
}
