/*
 * Picks an encryption layer factory at runtime. getInstance loads a named implementation class by
 * reflection once and caches it. If that class cannot be loaded or created, it falls back to a
 * factory that reports no support. Callers then ask isSupported and getImpl on whichever factory
 * was returned.
 */
package com.velbetec.client.protocol.security;

public abstract class TPJTLSFactory {
	
	
	/**
	 * Set on the first getInstance call and returned unchanged afterwards.
	 */
	private static TPJTLSFactory instance = null;
	private static final String unsupportedFactoryClass = "com.velbetec.client.protocol.security.TPJTLSFactoryNotSupported";
	private static final String bouncyFactoryClass = "com.velbetec.client.protocol.security.bouncy.TPJTLSFactoryImpl";
	
	
	
	public static final TPJTLSFactory getNullInstance()
	{
		// Creates a new fallback object on each call; only getInstance caches a result.
		return new UnsupportedTPJTLSFactory();
	}
	
	public static final TPJTLSFactory getInstance()
	{
		if (instance == null)
		{
			instance = loadImplementation();
		}
		return instance;
	}
	
	protected static TPJTLSFactory loadImplementation()
	{
		TPJTLSFactory result = null;
		// Tries the named implementation first; a null result means it could not be loaded or
		// created.
		if ((result = instantiate(bouncyFactoryClass)) != null)
		{
			return result;
		}
		
		return getNullInstance();
		
	}
	
	/**
	 * Every failure, including any Throwable from the constructor, is swallowed and yields null,
	 * so the caller cannot tell a missing class from a failing one.
	 */
	private static final TPJTLSFactory instantiate( String fullQualifiedClassName)
	{
		TPJTLSFactory factory = null;

		try 
		{
			Class c = Class.forName(fullQualifiedClassName);
			factory  = (TPJTLSFactory) c.newInstance();			
		} 
		catch (ClassNotFoundException ex)
		{
			/* do nothing */
		} 
		catch (InstantiationException e) 
		{
			/* do nothing */
		}
		catch (ClassCastException ex)
		{
			/* do nothing */
		}
		catch (Throwable e)
		{
			/* do nothing */
		}			
		return factory;			
	}
	
	public abstract boolean isSupported();
	
	public abstract ITPJTLSImpl getImpl();

}
