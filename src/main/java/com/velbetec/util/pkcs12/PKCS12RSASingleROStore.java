package com.velbetec.util.pkcs12;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.AuthenticatedSafe;
import org.bouncycastle.asn1.pkcs.CertBag;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.EncryptedData;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.MacData;
import org.bouncycastle.asn1.pkcs.PKCS12PBEParams;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Pfx;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.DESParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.tls.TPCertificateImpl;

/**
 * <p>
 * Read-only PKCS#12 store holding a single RSA key and a single certificate.
 * Aliases passed in are ignored.
 * </p>
 * 
 * 
 */
public class PKCS12RSASingleROStore implements ITPBCKeyStore
{
	private SafeBag keyBag = null;
	private X509CertificateStructure certificate = null;

	public PKCS12RSASingleROStore()
	{
	}

	/**
	 * Load the private key store.
	 * 
	 * @param stream stream containing key data.
	 * @param password password used to protect the data.
	 */
	public void load(InputStream stream, char[] password) throws IOException
	{
		ASN1InputStream bIn = new ASN1InputStream(stream);
		ASN1Sequence obj = (ASN1Sequence) bIn.readObject();
		Pfx bag = new Pfx(obj);
		ContentInfo info = bag.getAuthSafe();
		SafeBag[] chSb = null;
		// verify the mac with a key derived from the password; a store without mac data has none
		MacData mData = bag.getMacData();
		byte[] octs = ((ASN1OctetString) info.getContent()).getOctets();
		if (mData != null)
		{
			Digest digest = newMacDigest(mData.getMac().getAlgorithmId().getObjectId());
			PBEParametersGenerator pbeGen = new PKCS12ParametersGenerator(digest);
			pbeGen.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), mData.getSalt(),
					mData.getIterationCount().intValue());
			HMac hMac = new HMac(digest);
			hMac.init(pbeGen.generateDerivedMacParameters(digest.getDigestSize() * 8));
			hMac.update(octs, 0, octs.length);
			byte[] mac = new byte[hMac.getMacSize()];
			hMac.doFinal(mac, 0);
			if (!Arrays.equals(mac, mData.getMac().getDigest()))
			{
				throw new IOException("mac invalid - wrong password or altered store");
			}
		}
		AuthenticatedSafe authSafe = new AuthenticatedSafe(
				(ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(octs)).readObject());
		ContentInfo[] c = authSafe.getContentInfo();
		chSb = new SafeBag[c.length];
		for (int i = 0; i < chSb.length; i++)
		{
			chSb[i] = unwrapSafeBag(c[i], password);
		}
		//process bags
		for (int i = 0; i < chSb.length; i++)
		{
			processBag(chSb[i], password);
		}
	}

	/**
	 * Return the key with the alias.
	 * 
	 * @param alias this parameter is ignored.
	 * @param password the password used to protect the key.
	 * @return RSAPrivateKeyStructure
	 */
	public RSAPrivateKeyStructure getKey(String alias, char[] password) throws IOException
	{
		if (keyBag == null)
		{
			throw new IOException("Key not found");
		}
		return decryptKeyBag(keyBag, password);
	}

	/**
	 * Return the certificate with the alias.
	 * 
	 * @param alias this parameter is ignored.
	 * @return the certificate
	 */
	public X509CertificateStructure getCertificate(String alias) throws IOException
	{
		if (certificate == null)
		{
			throw new IOException("Certificate not found");
		}
		return certificate;
	}

	/**
	 * Return the chain with the alias.
	 * 
	 * @return the certificate chain
	 */
	public X509CertificateStructure[] getCertificates()
	{
		if (certificate == null)
		{
			return new X509CertificateStructure[0];
		}
		return new X509CertificateStructure[]
		{ certificate };
	}

	/**
	 * Return an encoded form of the chain with the alias.
	 * 
	 * @return the certificate chain
	 */
	public byte[] getCertificateChainEncoded()
	{
		return TPCertificateImpl.computeCertificateChain(getCertificates());
	}

	/**
	 * this implementation has only a single alias, the certificate subject.
	 * 
	 * @return an array containing the alias, empty without a certificate
	 */
	public String[] getAliases()
	{
		if (certificate == null)
		{
			return new String[0];
		}
		return new String[]
		{ certificate.getSubject().toString() };
	}

	private SafeBag unwrapSafeBag(ContentInfo c, char[] password) throws IOException
	{
		SafeBag sB = null;
		if (c.getContentType().equals(PKCSObjectIdentifiers.data))
		{
			sB = readDataBag(c);
		}
		else if (c.getContentType().equals(PKCSObjectIdentifiers.encryptedData))
		{
			sB = readEncryptedBag(c, password);
		}
		return sB;
	}

	private SafeBag readDataBag(ContentInfo info) throws IOException
	{
		ASN1InputStream is = new ASN1InputStream(new ByteArrayInputStream(
						((ASN1OctetString) info.getContent()).getOctets()));
		ASN1Sequence seq = (ASN1Sequence) is.readObject();
		return new SafeBag((ASN1Sequence) seq.getObjectAt(0));
	}

	private SafeBag readEncryptedBag(ContentInfo info, char[] password) throws IOException
	{
		EncryptedData d = EncryptedData.getInstance(info.getContent());
		PKCS12CipherSizeStruct tpCS = PKCS12CipherSizeStruct.getInstance(d.getEncryptionAlgorithm().getObjectId().getId());
		PKCS12PBEParams pbeParams = new PKCS12PBEParams((ASN1Sequence) d.getEncryptionAlgorithm().getParameters());
		ASN1InputStream is = new ASN1InputStream(new ByteArrayInputStream(cipherData(false, d.getContent().getOctets(), pbeParams, password, tpCS.getEngine(), tpCS.getKeysize())));
		ASN1Sequence seq = (ASN1Sequence) is.readObject();
		return new SafeBag((ASN1Sequence) seq.getObjectAt(0));
	}

	/**
	 * Do internal processing of a SafeBag.
	 * 
	 * @param bag
	 * @param password
	 */
	private void processBag(SafeBag bag, char[] password) throws IOException
	{
		if (bag.getBagId().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag))
		{
			setKeyBag(bag, password);
		}
		else if (bag.getBagId().equals(PKCSObjectIdentifiers.certBag))
		{
			readCertBag(bag);
		}
	}

	/**
	 * Read a CertBag; if it wraps signedData, the first certificate in it is taken.
	 * 
	 * @param bag
	 */
	private void readCertBag(SafeBag bag) throws IOException
	{
		CertBag b = new CertBag((ASN1Sequence) bag.getBagValue());
		ASN1InputStream cIn = new ASN1InputStream(new ByteArrayInputStream(
				((DEROctetString) b.getCertValue()).getOctets()));
		ASN1Sequence seq = (ASN1Sequence) cIn.readObject();
		if (seq.size() > 1 && seq.getObjectAt(0) instanceof DERObjectIdentifier)
		{
			if (seq.getObjectAt(0).equals(PKCSObjectIdentifiers.signedData))
			{
				SignedData sd = new SignedData(ASN1Sequence.getInstance(
						(ASN1TaggedObject) seq.getObjectAt(1), true));
				certificate = X509CertificateStructure.getInstance(sd.getCertificates().getObjectAt(0));
			}
			else
			{
				certificate = X509CertificateStructure.getInstance(seq);
			}
		}
		else
		{
			certificate = X509CertificateStructure.getInstance(seq);
		}
	}

	/**
	 * Decrypt the Key from encrypted keybag.
	 * 
	 * @param keyBag
	 * @param password
	 * @return RSAPrivateKeyStructure
	 */
	private RSAPrivateKeyStructure decryptKeyBag(SafeBag keyBag, char[] password) throws IOException
	{
		EncryptedPrivateKeyInfo eIn = new EncryptedPrivateKeyInfo((ASN1Sequence) keyBag.getBagValue());
		PKCS12CipherSizeStruct tpCS = PKCS12CipherSizeStruct.getInstance(eIn.getEncryptionAlgorithm().getObjectId().getId());
		PKCS12PBEParams pbeParams = new PKCS12PBEParams((ASN1Sequence) eIn.getEncryptionAlgorithm().getParameters());
		
		byte[] octs = cipherData(false, eIn.getEncryptedData(), pbeParams, password, tpCS.getEngine(), tpCS.getKeysize());
		ByteArrayInputStream bIn = new ByteArrayInputStream(octs);
		DERObject privKey = new PrivateKeyInfo((ASN1Sequence) new ASN1InputStream(bIn).readObject()).getPrivateKey();
		return new RSAPrivateKeyStructure((ASN1Sequence) privKey);
	}

	/**
	 * Set the key from a keybag.
	 * 
	 * @param bag
	 * @param password
	 */
	private void setKeyBag(SafeBag bag, char[] password)
	{
		keyBag = bag;
	}

	/**
	 * Cipher algorithm to de/encrypt the data with a PKCS#12 password based algorithm.
	 * 
	 * @param forEncryption
	 * @param data
	 * @param pbeParams
	 * @param password
	 * @param engine
	 * @param keySize
	 * @return the processed data
	 */
	private byte[] cipherData(boolean forEncryption, byte[] data,
			PKCS12PBEParams pbeParams, char[] password, 
			BlockCipher engine, int keySize) throws IOException
	{
		byte[] tmpData = null;
		try
		{
			BufferedBlockCipher outCipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));
			CipherParameters param = deriveParameters(password, pbeParams, outCipher.getUnderlyingCipher().getAlgorithmName(), keySize, 64);
			outCipher.init(forEncryption, new ParametersWithRandom(param, new SecureRandom()));
			byte[] in = data;
			int inOff = 0;
			int cleartextLen = 0;
			// create the buffer
			tmpData = new byte[outCipher.getOutputSize(in.length)];
			if (in.length != 0)
			{
				cleartextLen += outCipher.processBytes(in, inOff, in.length, tmpData, cleartextLen);
			}
			// a final block failing the padding check means a wrong password or altered data
			cleartextLen += outCipher.doFinal(tmpData, cleartextLen);
			byte[] out = new byte[cleartextLen];
			System.arraycopy(tmpData, 0, out, 0, cleartextLen);
			return out;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IOException("exception encrypting data - " + e.toString());
		}
	}

	/**
	 * Derives the cipher parameters from the password with the PKCS#12 generator.
	 * 
	 */
	private CipherParameters deriveParameters(char[] password, PKCS12PBEParams pbeParams, String algorithm, int keySize, int ivSize)
	{
		PBEParametersGenerator pbeGen = newPbeGenerator();
		byte[] pass = PBEParametersGenerator.PKCS12PasswordToBytes(password);

		pbeGen.init(pass, pbeParams.getIV(), pbeParams.getIterations().intValue());

		CipherParameters param;

		if (ivSize != 0)
		{
			param = pbeGen.generateDerivedParameters(keySize, ivSize);
		}
		else
		{
			param = pbeGen.generateDerivedParameters(keySize);
		}

		if (algorithm.startsWith("DES"))
		{
			if (param instanceof ParametersWithIV)
			{
				DESParameters.setOddParity(((KeyParameter) ((ParametersWithIV) param).getParameters()).getKey());
			}
			else
			{
				DESParameters.setOddParity(((KeyParameter) param).getKey());
			}
		}

		// clear the password bytes
		for (int i = 0; i != pass.length; i++)
		{
			pass[i] = 0;
		}
		return param;
	}

	/**
	 * Creates the digest of the mac: SHA-1, SHA-224, SHA-256, SHA-384 or SHA-512.
	 * 
	 */
	private Digest newMacDigest(DERObjectIdentifier algorithm) throws IOException
	{
		if (algorithm.equals(OIWObjectIdentifiers.idSHA1))
		{
			return new SHA1Digest();
		}
		if (algorithm.equals(NISTObjectIdentifiers.id_sha224))
		{
			return new SHA224Digest();
		}
		if (algorithm.equals(NISTObjectIdentifiers.id_sha256))
		{
			return new SHA256Digest();
		}
		if (algorithm.equals(NISTObjectIdentifiers.id_sha384))
		{
			return new SHA384Digest();
		}
		if (algorithm.equals(NISTObjectIdentifiers.id_sha512))
		{
			return new SHA512Digest();
		}
		throw new IOException("unsupported mac algorithm " + algorithm.getId());
	}

	/**
	 * Creates the PKCS#12 parameters generator using SHA-1.
	 * 
	 */
	private PBEParametersGenerator newPbeGenerator()
	{
		return new PKCS12ParametersGenerator(new SHA1Digest());
	}

}
