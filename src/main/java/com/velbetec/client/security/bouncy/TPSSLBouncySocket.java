package com.velbetec.client.security.bouncy;

import com.velbetec.client.security.TPSSlSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.crypto.tls.AlwaysValidVerifyer;
import org.bouncycastle.crypto.tls.StreamEncrypter;

/**This class is necessary to customise the bouncy castle TLS
 *functionality to our TPSSlSocket.
 * @see StreamEncrypter
 * 
 */
public class TPSSLBouncySocket implements TPSSlSocket 
{
	private StreamEncrypter se;
	
	/**Constructor for a TPSSLBouncySocket
	 * @see StreamEncrypter
	 */	
	public TPSSLBouncySocket(StreamEncrypter se)
	{
		this.se=se;
	}
	
	/**Closes the StreamEncrypters connection
	 */	
	public void close() throws IOException 
	{
		se.close();
	}

	public String getHostAddress()
	{
		return null;//this socket doesn't need it
	}
	
	public String getHostName()
	{
		return null;//this socket doesn't need it
	}
		
	/**returns the TLS input stream of the StreamEncrypter
	 * @see StreamEncrypter
	 * @return InputStream
	 */	
	public InputStream getInputStream() 
	{
		return se.getTlsInputStream();
	}
	/**returns the TLS output stream of the StreamEncrypter
	 * @see StreamEncrypter
	 * @return OutputStream
	 */	
	public OutputStream getOutputStream() 
	{
		return se.getTlsOuputStream();
	}
	
	public int getPort()
	{
		return 0;//this socket doesn't need it
	}
	
	/**Connects the StreamEncrypter
	 *@throws IOException if the handshake fails
	 *@see StreamEncrypter
	 */	
	public void startHandshake() throws IOException
	{
		try {
			se.connect(new AlwaysValidVerifyer());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("TLS handshake failed: " + e);
		}
	}

	
}
