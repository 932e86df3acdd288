/*
 * Prints one compressed packet by streaming its blocks into a TPJVariableUnCompressorStream, which
 * is built once around the uncompressor and the printer callback and reused for every packet. The
 * result is an IPrintEnum status.
 */
package com.velbetec.client.protocol;

import com.velbetec.client.IPrintEnum;
import com.velbetec.client.util.IPackageCallbackPrinter;
import com.velbetec.client.util.IUncompressor;
import com.velbetec.j2me.util.TPJVariableUnCompressorStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * implementation using TPJVariableUnCompressorStream
 */
public class PackageCallbackPrinterImpl implements IPackageCallbackPrinter {

	private IPrinterCallback callback;

	/**
	 * Size of the read buffer; the constructor always replaces the 512 default.
	 */
	int blockSize = 512;

	int outputBlockSize = 512;

	TPJVariableUnCompressorStream uncompressorStream;

	IUncompressor uncompressor;

	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * create package
	 * 
	 * @param zipper
	 * @param prCall
	 */
	public PackageCallbackPrinterImpl(IUncompressor zipper,
			IPrinterCallback prCall, int decomprInputBlockSize,
			int decomprOutputBlockSize) {
		blockSize = decomprInputBlockSize;
		outputBlockSize = decomprOutputBlockSize;

		uncompressor = zipper;
		callback = prCall;

		uncompressorStream = new TPJVariableUnCompressorStream(uncompressor,
				callback, outputBlockSize);
	}

	/**
	 * print this package
	 * 
	 * @reads data from compressed packet
	 * @decompresses them via uncompressor
	 * @calls callback.write(data)
	 */
	public int printPackage(ITPJPacketNewZip p) {
		// read n bytes and send to callback
		byte[] buf = new byte[blockSize];

		int total = 0;
		try {
			int nbytes = 0;
			// Keeps reading until readBlock returns a negative count; a count of 0 does not end
			// the loop.
			while ((nbytes = p.readBlock(buf)) > -1) {
				uncompressorStream.write(buf, 0, nbytes);
				total += nbytes;
			}
		} catch (Exception e) {
			this.log.error(e);
			e.printStackTrace();
			return IPrintEnum.ERROR;
		}

		// Compares the compressed bytes read with the packet size: reads of 512, 512 and 276 give
		// 1300, which is OK only if getIPSize is 1300.
		if (total == p.getIPSize()) {
			return IPrintEnum.OK;
		} else
			return IPrintEnum.ERROR;
	}
}
