package com.velbetec.security.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

/**
 * Round trip, padding and rejects of the AES and triple DES byte-array engines.
 */
public class ByteArrayEngineTest {

	/** 32 bytes: AES takes it as it is, triple DES its first 24 bytes. */
	private static final byte[] KEY = "0123456789abcdefghijklmnopqrstuv".getBytes();

	private static final byte[] OTHER_KEY = "another key".getBytes();

	/** One call on a fresh engine initialised with key. */
	interface Engine {
		byte[] run(byte[] key, boolean encode, byte[] data, int offset, int length);
	}

	@Test
	public void aesRoundTripPaddingAndRejects() {
		check((k, e, d, o, l) -> {
			AESByteArrayEngine x = new AESByteArrayEngine();
			x.init(k);
			return e ? x.encodePlaintext(d, o, l) : x.decodeCiphertext(d, o, l);
		}, new CBCBlockCipher(new AESFastEngine()), KEY);
	}

	@Test
	public void aesTakesTheFirst32BytesOfALongerKey() {
		byte[] plain = "stored settings".getBytes();
		AESByteArrayEngine x = new AESByteArrayEngine();
		x.init(KEY);
		AESByteArrayEngine longer = new AESByteArrayEngine();
		longer.init(Arrays.copyOf(KEY, 64));
		assertArrayEquals(x.encodePlaintext(plain, 0, plain.length), longer.encodePlaintext(plain, 0, plain.length));
	}

	@Test
	public void desRoundTripPaddingAndRejects() {
		check((k, e, d, o, l) -> {
			DESByteArrayEngine x = new DESByteArrayEngine();
			x.init(k);
			return e ? x.encodePlaintext(d, o, l) : x.decodeCiphertext(d, o, l);
		}, new CBCBlockCipher(new DESedeEngine()), Arrays.copyOf(KEY, 24));
	}

	private void check(Engine engine, BlockCipher raw, byte[] rawKey) {
		int bs = raw.getBlockSize();
		for (int len : new int[] { 0, 1, bs - 1, bs, 2 * bs + 3 }) {
			byte[] plain = new byte[len + 2];
			for (int i = 0; i < plain.length; i++) {
				plain[i] = (byte) (i * 7 + 1);
			}
			byte[] expected = Arrays.copyOfRange(plain, 1, len + 1);
			byte[] cipher = engine.run(KEY, true, plain, 1, len);

			// n + 1 bytes of value n are added, n = bs - (len + 1) % bs
			int pad = bs - (len + 1) % bs;
			assertEquals(len + pad + 1, cipher.length);
			byte[] clear = new byte[cipher.length];
			raw.init(false, new KeyParameter(rawKey));
			for (int i = 0; i < cipher.length; i += bs) {
				raw.processBlock(cipher, i, clear, i);
			}
			assertArrayEquals(expected, Arrays.copyOf(clear, len));
			for (int i = len; i < clear.length; i++) {
				assertEquals("padding byte " + i + " of length " + len, pad, clear[i]);
			}

			// decoded inside a larger array, at an offset
			byte[] buf = new byte[cipher.length + 3];
			System.arraycopy(cipher, 0, buf, 2, cipher.length);
			assertArrayEquals(expected, engine.run(KEY, false, buf, 2, cipher.length));

			assertNull(engine.run(OTHER_KEY, false, cipher.clone(), 0, cipher.length));
			if (cipher.length > bs) {
				// flips the last block's second last byte, always a padding byte
				byte[] bad = cipher.clone();
				bad[bad.length - bs - 2] ^= 0x01;
				assertNull("bad padding of length " + len, engine.run(KEY, false, bad, 0, bad.length));
			}
		}
	}
}
