package com.velbetec.security.crypto;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * <p>
 * Wrapper for <code>org.bouncycastle.crypto.engines.AESFastEngine</code> class.
 * Provides abstract interface for encrypting and decrypting binary data using AES algorithm.
 * </p>
 * <p>
 * Uses CBC mode via org.bouncycastle.crypto.modes.CBCBlockCipher with PKCS7 padding.
 * </p>
 * 
 * 
 */
public class AESByteArrayEngine
{
	/*
	 * the two ciphers
	 */
	private CBCBlockCipher encryptCipher = null;

	private CBCBlockCipher decryptCipher = null;

	/*
	 * a log command
	 */
	private Log log = null;

	/**
	 * the default constructor
	 */
	public AESByteArrayEngine()
	{
		this.log = LogFactory.getLog(getClass());
		this.encryptCipher = new CBCBlockCipher(new AESFastEngine());
		this.decryptCipher = new CBCBlockCipher(new AESFastEngine());
	}

	/**
	 * initialize the key
	 * 
	 * @param keyBytes
	 *            the key bytes used to generate the cipher key
	 */
	public void init(byte[] keyBytes)
	{
		byte[] keyData = normalizeKey(keyBytes);
		encryptCipher.init(true, new KeyParameter(keyData));
		decryptCipher.init(false, new KeyParameter(keyData));
	}

	/**
	 * normalizes the key by converting it according to the padding. if the
	 * unpadded key to short, it is padded.
	 * 
	 * @param key
	 *            the unpadded key to normalize
	 * @return the normalized key
	 */
	private byte[] normalizeKey(byte[] key)
	{
		byte[] keyBytes = null;

		int keylen = key.length;

		// keys of 32 bytes are used as provided, longer ones are cut to 32 bytes below
		if (keylen == 32)
		{
			keyBytes = new byte[keylen];
			System.arraycopy(key, 0, keyBytes, 0, keylen);
		}
		// if key with arbitrary key length is passed, pad it
		else
		{
			int tmp_keylen = keylen / 4;
			// as the key length is the number of 32 bit words: pad the arbitrary key to 128 bit
			if (tmp_keylen < 4)
			{
				keyBytes = padKey(key, 16);
			}
			// pad the arbitrary key to 192 bit
			else if (tmp_keylen < 6)
			{
				keyBytes = padKey(key, 24);
			}
			// pad the arbitrary key to 256 bit
			else if (tmp_keylen < 8)
			{
				keyBytes = padKey(key, 32);
			}
			else
			{
				keyBytes = new byte[32];
				System.arraycopy(key, 0, keyBytes, 0, keyBytes.length);
			}
		}

		return keyBytes;
	}

	/**
	 * pads the key according to PKCS5-Schema. So the key will have the length required.
	 * 
	 * @param key
	 *            the key data
	 * @param len
	 *            the length - always 16, 24 or 32 byte.
	 * @return the padded key, or null if the key is longer than len
	 */
	private byte[] padKey(byte[] key, int len)
	{
		if (len < key.length)
		{
			return null;
		}
		byte[] data = new byte[len];
		int missing = len - key.length;
		int i = 0;

		System.arraycopy(key, 0, data, 0, key.length);
		i = key.length;
		for (int k = 0; k < missing; k++)
		{
			data[i + k] = (byte) missing;
		}
		return data;
	}

	/**
	 * <p>
	 * Encrypts data using initialized cipher. Input data is padded using PKCS7.
	 * </p>
	 * 
	 * @param data
	 *            the data to encrypt
	 * @param offset
	 *            offset in the data
	 * @param length
	 *            the number of bytes to encrypt
	 * @return the encrypted data
	 */
	public byte[] encodePlaintext(byte[] data, int offset, int length)
	{
		int blockSize = encryptCipher.getBlockSize();
		// length + 1 is once the orig length + 1 byte to know how many bytes are padded
		int padLen = blockSize - ((length + 1) % blockSize);
		int outputLen = length + padLen + 1;
		byte[] indata = new byte[outputLen];

		// PKCS7 padding
		System.arraycopy(data, offset, indata, 0, length);
		for (int i = 0; i <= padLen; i++)
		{
			indata[i + length] = (byte) padLen;
		}

		// encrypt the padded plaintext data
		for (int i = 0; i < outputLen; i += blockSize)
		{
			encryptCipher.processBlock(indata, i, indata, i);
		}
		return indata;
	}

	/**
	 * Decrypts data using initialized cipher. Input data is decrypted using PKCS7 padding.
	 * 
	 * @param data
	 *            the data to decode.
	 * @param offset
	 *            offset in the data
	 * @param length
	 *            the number of bytes to decode
	 * @return the decoded data, or null if the padding is invalid
	 */
	public byte[] decodeCiphertext(byte[] data, int offset, int length)
	{
		int blockSize = decryptCipher.getBlockSize();
		// decrypt the padded plaintext data
		for (int i = 0; i < length; i += blockSize)
		{
			decryptCipher.processBlock(data, i + offset, data, i + offset);
		}

		// PKCS7 verification:  padLen is always > 0
		boolean cmp = false;
		byte padLen = data[(offset + length) - 1];
		if (padLen < 0 || ((offset + length) - 1 - padLen) < 0)
		{
			cmp = true;
			padLen = 0;
		}
		else
		{
			for (int k = 0; k <= padLen; k++)
			{
				if (data[(offset + length) - 1 - k] != padLen)
				{
					cmp = true;
				}
			}
		}
		int outputLen = length - padLen - 1;

		if (cmp)
		{
			return null;
		}
		byte[] outdata = new byte[outputLen];
		System.arraycopy(data, offset, outdata, 0, outputLen);
		return outdata;
	}
}
