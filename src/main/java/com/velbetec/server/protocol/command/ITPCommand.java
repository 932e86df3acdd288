package com.velbetec.server.protocol.command;

import java.io.OutputStream;

/**
 * <p>
 * This class is the interface for a TCP command implementation
 * </p>
 * 
 * 
 */

public interface ITPCommand
{
	/**
	 * gives back the command in a byte array.
	 * 
	 * @return the encoded command
	 */
	public byte[] getBytes();

	/**
	 * stores the command in given
	 * <code>OutputStream</code>.
	 * 
	 * @param os the stream to write to
	 */
	public void printToStream(OutputStream os);
}
