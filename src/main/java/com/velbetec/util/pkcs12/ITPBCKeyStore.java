package com.velbetec.util.pkcs12;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

/**
 * <p>
 * This class describes a wrapper for accessing
 * TLS session keys
 * </p>
 * 
 * 
 */
public interface ITPBCKeyStore
{

	/**
	 * Load the private key store.
	 * 
	 * @param stream the stream to read the keys from.
	 * @param password the password used to protect the keys.
	 */
	public void load(InputStream stream, char[] password) throws IOException;

	/**
	 * return the Key associated with the passed in alias.
	 * 
	 * @param alias the alias used when Key was entered into the keystore
	 * @param password the password used when Key was entered into the keystore
	 * @return the Key that corresponds to the alias
	 */
	public RSAPrivateKeyStructure getKey(String alias,char[] password) throws IOException;

	/**
	 * return the certificate associated with the passed in alias.
	 * 
	 * @param alias the alias used when entered into the keystore
	 * @return the certificate that corresponds to the alias
	 */
	public X509CertificateStructure getCertificate(String alias) throws IOException;

	/**
	 * return the certificate chain.
	 * 
	 * @return the certificate chain
	 */
	public X509CertificateStructure[] getCertificates();

	/**
	 * return the encoded certificate chain.
	 * 
	 * @return the certificate chain
	 */
	public byte[] getCertificateChainEncoded();

	/**
	 * return a list of aliases.
	 * 
	 * @return array of Alias
	 */
	public String[] getAliases();
}
