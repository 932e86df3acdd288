package com.velbetec.client.security.bouncy;

import com.velbetec.client.security.TPSSLFactory;
import com.velbetec.client.security.TPSSlSocket;
import com.velbetec.util.pkcs12.ITPBCKeyStore;
import com.velbetec.util.pkcs12.PKCS12RSASingleROStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.crypto.tls.StreamEncrypter;

/**This is a class for creating the TPSSLBouncySocket
 *@see TPSSlSocket
 *@see TPSSLBouncySocket
 */
public class TPSSLBouncyFactory extends TPSSLFactory
{
	private ITPBCKeyStore keystore=null;
	private char []keyPass=null;

	/**Creates a TPSSLBouncySocket over the given streams, using the loaded key store
	 *@return a TPSSlSocket created with the TPSSLBouncyFactory
	 *@see StreamEncrypter
	 */	
	public TPSSlSocket getSocket(InputStream instream, OutputStream outstream)
	{
		System.out.println("creating handler with: "+keystore+keyPass);
		StreamEncrypter se=new StreamEncrypter(instream,outstream);
		
		se.setKeystore(keystore);
		se.setKeypass(keyPass);
		
		
		return new TPSSLBouncySocket(se);
	}
	/**Delivers a TPSSlSocket
	 * created with the TPSSLBouncyFactory using the streams of the given TPSSlSocket
	 *@see #getSocket(InputStream instream, OutputStream outstream)
	 */	
	public TPSSlSocket getSocket(TPSSlSocket socket) 
	{
		return getSocket(socket.getInputStream(), socket.getOutputStream());
	}
	
	/**Initializes the TPSSLBouncyFactory with a key store
	 *@return true on success, false on failure
	 */	
	public boolean init (String keystoreFile, char []keyPass)
	{
		// opening the keystore file
		File file;
		InputStream in;
		try {
			file = new File(keystoreFile);
			in = new FileInputStream(file);
			try {
				return init(in, keyPass);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} 
	}
	
	/**Initializes the TPSSLBouncyFactory with a key store
	 *@return true on success, false on failure
	 */	
	public boolean init (InputStream keyIn, char []keyPass)
	{
		keystore = new PKCS12RSASingleROStore();
		try {
			keystore.load(keyIn, keyPass);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		this.keyPass=keyPass;
		return true;
	}


}
