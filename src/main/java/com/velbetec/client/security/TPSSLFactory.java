/*
 * Chooses a socket factory implementation by a type key and creates it by reflection. The
 * single-key getInstance maps each key to a class name. For some keys it also requires a platform
 * class to be present. The array variant tries keys in order and returns the first factory that
 * can be created.
 */
package com.velbetec.client.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TPSSLFactory
{
	public static final int MAXRECONNECT = 3;
	
	/**
	 * Type keys are compared ignoring case, so "socket" selects the same factory as "SOCKET".
	 */
	public static final String SOCKET = "SOCKET";
	public static final String SOCKETBC = "SOCKETBC";
	public static final String BOUNCY = "BOUNCY";
	public static final String ENGINE = "ENGINE";
	public static final String ALTERNATIVE = "ALTERNATIVE";
	
	private static final String SOCKET_FACTORY_CLASS = "com.velbetec.client.security.socket.TPSSLSocketFactory";
	private static final String SOCKETBC_FACTORY_CLASS = "com.velbetec.client.security.socketbc.TPSSLSocketFactoryBC";
	private static final String STREAM_FACTORY_CLASS = "com.velbetec.client.security.stream.TPSSLStreamFactory";
	private static final String BOUNCY_FACTORY_CLASS = "com.velbetec.client.security.bouncy.TPSSLBouncyFactory";
	private static final String ALTERNATIVE_FACTORY_CLASS = "com.velbetec.client.security.alternative.TPSSLAlternativeFactory";
	private static final String SOCKET_CLASS = "java.net.Socket";
	private static final String SSL_ENGINE_CLASS = "javax.net.ssl.SSLEngine";
	
	 public abstract TPSSlSocket getSocket(InputStream in, OutputStream out);

	 public abstract TPSSlSocket getSocket(TPSSlSocket tpSocket) throws IOException;
	
	/**
	 * Two ways to load key material, either by store name or from an open stream, each with the
	 * key password.
	 */
	public abstract boolean init(String strKeyStoreName, char[] arrKeyPassword) throws IOException;
	
	 public abstract boolean init(InputStream ksInputStream, char[] arrKeyPassword);
	
	 public static TPSSLFactory getInstance(String strType) throws ClassNotFoundException, 
		IllegalAccessException, InstantiationException
	{
		// SOCKET also loads java.net.Socket, and ENGINE also loads javax.net.ssl.SSLEngine, so a
		// missing platform class throws ClassNotFoundException just as a missing factory does.
		if(strType.equalsIgnoreCase(SOCKET))
		{
			Class factoryClass = Class.forName(SOCKET_FACTORY_CLASS);
			Class tpSocketClass = Class.forName(SOCKET_CLASS);
			
			if(factoryClass != null && tpSocketClass != null)
			{
				return (TPSSLFactory) factoryClass.newInstance();
			}
		} 
		else if(strType.equalsIgnoreCase(ENGINE))
		{
			Class factoryClass = Class.forName(STREAM_FACTORY_CLASS);
			Class sslEngineClass = Class.forName(SSL_ENGINE_CLASS);
			
			if(factoryClass != null && sslEngineClass != null)
			{
				return (TPSSLFactory) factoryClass.newInstance();
			}
		}
		else if(strType.equalsIgnoreCase(BOUNCY))
		{
			Class factoryClass = Class.forName(BOUNCY_FACTORY_CLASS);
			
			if(factoryClass != null)
			{
				return (TPSSLFactory) factoryClass.newInstance();
			}
		}
		else if(strType.equalsIgnoreCase(ALTERNATIVE))
		{
			Class factoryClass = Class.forName(ALTERNATIVE_FACTORY_CLASS);
			
			if(factoryClass != null)
			{
				return (TPSSLFactory) factoryClass.newInstance();
			}
		}
		else if(strType.equalsIgnoreCase(SOCKETBC))
		{
			Class factoryClass = Class.forName(SOCKETBC_FACTORY_CLASS);
			
			if(factoryClass != null)
			{
				return (TPSSLFactory) factoryClass.newInstance();
			}
		}
		// An unknown key gives null; a null key throws NullPointerException at the first
		// comparison.
		return null;
	}
	
	/**
	 * For example, with {"ENGINE", "SOCKET"}, a missing stream factory class is skipped and the
	 * SOCKET factory is returned. An empty array, or one where no key works, gives null. Only the
	 * three reflection exceptions are skipped; others, such as a failed cast or a null element,
	 * propagate.
	 */
	public static TPSSLFactory getInstance(String[] arrTypes)
	{
		TPSSLFactory factory = null;
		
		int nLen = arrTypes.length;
		for(int i = 0; i < nLen; i++)
		{
			try
			{
				factory = TPSSLFactory.getInstance(arrTypes[i]);
			} 
			catch (ClassNotFoundException e) {} 
			catch (IllegalAccessException e) {} 
			catch (InstantiationException e) {}
			
			if(factory != null)
			{
				return factory;
			}
		}
		
		return null;
	}
}
