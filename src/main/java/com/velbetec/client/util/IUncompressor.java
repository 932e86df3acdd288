/*
 * Adds a one-shot Inflate of a whole array into a new buffer.
 */
package com.velbetec.client.util;

public interface IUncompressor extends IInflater
{
	public abstract byte[] Inflate(byte[] b,int newlen)
		throws TPJDataFormatException;
}
