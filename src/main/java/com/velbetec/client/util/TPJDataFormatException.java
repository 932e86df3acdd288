/*
 * Checked exception for malformed compressed data, optionally carrying a message.
 */
package com.velbetec.client.util;

public  class TPJDataFormatException extends Exception
	{
	
	public TPJDataFormatException()
	{
		super();
	}
	
	public TPJDataFormatException(String s)
	{
		super(s);
	}
}
