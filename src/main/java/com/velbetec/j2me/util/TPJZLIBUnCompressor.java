/*
 * Adapts the com.asoft.midp.zip Inflater to IUncompressor the same way as the java.util.zip
 * adapter: streaming calls go to one shared inflater and Inflate uses a temporary one. These
 * methods declare no checked exceptions, so DataFormatException is wrapped in
 * TPJDataFormatException and thrown through sneakyThrow, reaching callers as that checked type.
 */
package com.velbetec.j2me.util;

import com.asoft.midp.zip.DataFormatException;
import com.asoft.midp.zip.Inflater;
import com.velbetec.client.util.IUncompressor;
import com.velbetec.client.util.TPJDataFormatException;

/**
 * This class is the byte decompressor using the com.asoft.midp.zip libs.
 *
 */
public class TPJZLIBUnCompressor implements IUncompressor 
{
	private Inflater inflater=null;
	
	/**
	 * Creates the decompressor with a new Inflater
	 *
	 */
	public TPJZLIBUnCompressor()
	{
		inflater = new Inflater();
	}
	
	/**
	 * Output buffer has exactly len bytes; a separate Inflater keeps the shared streaming state
	 * unaffected.
	 */
	public byte[] Inflate(byte[] b,int len)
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
			i.end();
			// The throw keyword only satisfies the compiler; sneakyThrow itself throws, so no
			// RuntimeException is ever returned.
			throw sneakyThrow(new TPJDataFormatException(e.getMessage()));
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

	public int inflate(byte[] b, int off, int len) 
	{
		try 
		{
			return inflater.inflate(b, off, len);
		} 
		catch (DataFormatException e) 
		{
			throw sneakyThrow(new TPJDataFormatException(e.getMessage()));
		}
	}

	public int inflate(byte[] b) 
	{
		try 
		{
			return inflater.inflate(b);
		}
		catch (DataFormatException e) 
		{
			throw sneakyThrow(new TPJDataFormatException(e.getMessage()));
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

	/**
	 * rethrows the given exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The generic cast is erased at runtime, so the original checked exception propagates
		// unchanged without a throws clause.
		throw (T) thrown;
	}

}
