package com.velbetec.j2me.util;

import com.velbetec.client.IPrintEnum;
import com.velbetec.client.protocol.IPrinterCallback;
import com.velbetec.client.util.IUncompressor;
import com.velbetec.client.util.TPJDataFormatException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * this can be used as an outputstream. 
 * In Standard Mode it just takes and uncompressor and a printercallback
 * to which it wrapts and passes all the incoming data.
 * In PassThrough mode, one can supply an outputstream to use
 * 
 *
 */
public class TPJVariableUnCompressorStream extends OutputStream
{
	IUncompressor uncompressor = null;
	private IPrinterCallback printerCallback = null;
	private OutputStream out=null;
	private byte[] buffer;
	private Log log = LogFactory.getLog(this.getClass());
	
	private boolean passThrough;
	
	/*
	 * constructs a Stream, for data decompression, which writes to the given IPrinterCallback.
	 */
	public TPJVariableUnCompressorStream(IUncompressor uncompressor, IPrinterCallback printerCallback, int bufferLength)
	{
		this.uncompressor = uncompressor;
		buffer = new byte[bufferLength];
		this.printerCallback = printerCallback;
		passThrough = false;
	}
	
	/*
	 * constructs a Stream, for data decompression, which writes into the given OutputStream.
	 */
	public TPJVariableUnCompressorStream(OutputStream out,int bufferLength)
	{
		this.uncompressor = ZipFactory.getZIPImplementation();
		buffer = new byte[bufferLength];
		this.out = out;
		passThrough = true;
	}
	
	public void close() throws IOException 
	{
		uncompressor.reset();
		
		if(passThrough)
		{
			out.flush();
			out.close();
		}
	}

	public void flush() throws IOException 
	{
		if(passThrough)
		{
			out.flush();
		}
	}

	
	public void write(byte[] ba, int offset, int len) throws IOException 
	{		
		uncompressor.setInput(ba,offset,len);

		try
		{
			if (passThrough) inflateToOutput(ba, offset + len);
			else inflateToPrinter(ba, offset + len);
		}
		catch(TPJDataFormatException e)
		{
			log.error(e);
			throw new IOException(e.getMessage());
		}


		flush();
	}
	
	private void inflateToOutput(byte[] ba, int end) throws TPJDataFormatException, IOException
	{
		// 	this may be a little critical here, cause the
		// uncompressor may run into a TPJDataFormatException
		// so we might have open problems here!
		int copy = 0;

		try
		{
			while((copy = uncompressor.inflate(buffer)) > 0)
			{
				out.write(buffer,0,copy);
			}
		}
		catch(IOException e)
		{
			throw e;
		}


		//recursive for more than one job in one buffer
		//add the remaining bytes into the inflater and do the work again
		if (uncompressor.finished()) 
		{
			if (uncompressor.getRemaining() > 0) 
			{
				log.info("there is something remaining");
				
				int remainingBytes = uncompressor.getRemaining();
				
				log.info("there is something remaining : "+remainingBytes+"bytes");
				
				uncompressor.reset();
				
				// recursive call
				write(ba, end - remainingBytes, remainingBytes);
			} 
			else 
			{
				uncompressor.reset();
			}
		}	
	}
	
	private void inflateToPrinter(byte[] ba, int end) throws IOException
	{
		int copy = 0;

		try
		{
			while((copy = uncompressor.inflate(buffer)) > 0)
			{
				byte[] b = new byte[copy];
				System.arraycopy(buffer, 0, b, 0, copy);
				if (printerCallback.Write(b) != IPrintEnum.OK)
					throw new IOException("printer write failed");
			}
		}
		catch(Exception e)
		{
			throw new IOException(e.toString());
		}

		//recursive for more than one job in one buffer
		//add the remaining bytes into the inflater and do the work again
		if (uncompressor.finished()) 
		{
			if (uncompressor.getRemaining() > 0) 
			{
				log.info("there is something remaining");
				
				int remainingBytes = uncompressor.getRemaining();
				
				log.info("there is something remaining : "+remainingBytes+"bytes");
				
				uncompressor.reset();
				
				// recursive call
				write(ba,end-remainingBytes,remainingBytes);
			} 
			else 
			{
				uncompressor.reset();
			}
		}	
	}

	public void write(byte[] ba) throws IOException 
	{
		write(ba, 0, ba.length);
	}

	public void write(int b) throws IOException 
	{
		byte[] ba = new byte[1];
		ba[0] = (byte) b;
		write(ba);
	}

}
