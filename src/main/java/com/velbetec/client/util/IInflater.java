/*
 * Declares an incremental decompression contract: feed compressed bytes with setInput, pull output
 * with inflate, and query progress, completion and leftover input.
 */
package com.velbetec.client.util;

public interface IInflater {
	abstract void setInput(byte[] b, int off, int len);

	abstract void setInput(byte[] b);

	abstract int getRemaining();

	abstract boolean needsInput();

	abstract boolean finished();

	abstract int inflate(byte[] b, int off, int len)
			throws TPJDataFormatException;

	abstract int inflate(byte[] b) throws TPJDataFormatException;

	abstract int getTotalIn();

	abstract int getTotalOut();

	abstract void reset();

	abstract void end();
}
