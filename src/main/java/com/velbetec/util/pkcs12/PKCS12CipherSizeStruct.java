package com.velbetec.util.pkcs12;

import java.io.IOException;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RC2Engine;

/**
 * <p>
 * Block cipher and key size of a PKCS#12 password based encryption algorithm
 * (triple DES with three or two keys, RC2 with 128 or 40 bit keys).
 * </p>
 * 
 * 
 */
public class PKCS12CipherSizeStruct
{
	private boolean rc2;
	private int keysize;

	private PKCS12CipherSizeStruct(boolean rc2, int keysize)
	{
		this.rc2 = rc2;
		this.keysize = keysize;
	}

	/**
	 * Return the cipher and key size of a PKCS#12 PBE algorithm.
	 * 
	 * @param oid the object identifier of the algorithm
	 * @return the matching struct
	 * @throws IOException if the algorithm is not supported
	 */
	public static PKCS12CipherSizeStruct getInstance(String oid) throws IOException
	{
		if (PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC.getId().equals(oid))
		{
			return new PKCS12CipherSizeStruct(false, 192);
		}
		if (PKCSObjectIdentifiers.pbeWithSHAAnd2_KeyTripleDES_CBC.getId().equals(oid))
		{
			return new PKCS12CipherSizeStruct(false, 128);
		}
		if (PKCSObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC.getId().equals(oid))
		{
			return new PKCS12CipherSizeStruct(true, 128);
		}
		if (PKCSObjectIdentifiers.pbewithSHAAnd40BitRC2_CBC.getId().equals(oid))
		{
			return new PKCS12CipherSizeStruct(true, 40);
		}
		throw new IOException("unsupported encryption algorithm " + oid);
	}

	/**
	 * Return a new engine of the block cipher.
	 * 
	 * @return BlockCipher
	 */
	public BlockCipher getEngine()
	{
		if (rc2)
		{
			return new RC2Engine();
		}
		return new DESedeEngine();
	}

	/**
	 * Return the key size.
	 * 
	 * @return the key size in bits
	 */
	public int getKeysize()
	{
		return keysize;
	}
}
