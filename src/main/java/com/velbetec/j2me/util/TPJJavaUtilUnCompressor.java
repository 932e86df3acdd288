/*
 * Adapts java.util.zip.Inflater to IUncompressor: the streaming methods delegate to one long-lived
 * inflater, while Inflate decompresses a whole array with its own temporary instance.
 * DataFormatException is rethrown as TPJDataFormatException keeping only its message.
 */
package com.velbetec.j2me.util;

import com.velbetec.client.util.IUncompressor;
import com.velbetec.client.util.TPJDataFormatException;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * This class is the native byte decompressor using the built in
 * java.util.zip libs.
 *
 */
public class TPJJavaUtilUnCompressor implements IUncompressor 
{
	private Inflater inflater=null;
	
	public TPJJavaUtilUnCompressor()
	{
		inflater = new Inflater();
	}
	
	/**
	 * Result length is fixed at len: shorter output leaves trailing zeros, longer output is cut
	 * off; the temporary Inflater leaves the streaming state untouched.
	 */
	public byte[] Inflate(byte[] b,int len)
	throws TPJDataFormatException
	{
		byte[] dest = new byte[len];
		Inflater i = new Inflater();
		
		try
		{
			i.setInput(b);
			i.inflate(dest);
			i.end();
		}
		catch(DataFormatException e)
		{
			// Releases native memory on failure too, since the end call in the try block is
			// skipped.
			i.end();
			throw new TPJDataFormatException(e.getMessage());
		}
		
		return dest;
	}

	public void end() 
	{
		inflater.end();		
	}

	public boolean finished() 
	{
		return inflater.finished();
	}

	public int getRemaining() 
	{
		return inflater.getRemaining();
	}

	public int getTotalIn() 
	{
		return inflater.getTotalIn();
	}

	public int getTotalOut() 
	{
		return inflater.getTotalOut();
	}

	/**
	 * Returns 0 when more input or a preset dictionary is needed; callers then check needsInput
	 * and finished.
	 */
	public int inflate(byte[] b, int off, int len) 
	throws TPJDataFormatException
	{
		try 
		{
			return inflater.inflate(b, off, len);
		} 
		catch (DataFormatException e) 
		{
			throw new TPJDataFormatException(e.getMessage());
		}
	}

	public int inflate(byte[] b) 
	throws TPJDataFormatException
	{
		try 
		{
			return inflater.inflate(b);
		}
		catch (DataFormatException e) 
		{
			throw new TPJDataFormatException(e.getMessage());
		}
	}

	public boolean needsInput() 
	{
		return inflater.needsInput();
	}

	public void reset() 
	{
		inflater.reset();
	}

	public void setInput(byte[] b, int off, int len) 
	{
		inflater.setInput(b,off,len);		
	}

	public void setInput(byte[] b) 
	{
		inflater.setInput(b);
	}

}
