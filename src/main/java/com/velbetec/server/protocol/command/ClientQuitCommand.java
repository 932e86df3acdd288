package com.velbetec.server.protocol.command;

import com.velbetec.client.protocol.IThnClntProto;
import com.velbetec.client.protocol.LittleEndianOutputHelper;
import com.velbetec.client.protocol.ProtocolContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This class implements a TCP-ClientQuit message
 * </p>
 * 
 * 
 */
public class ClientQuitCommand implements ITPCommand
{

	private byte[] bytes = null;
	//constants
	private byte[] reserved = null;
	private int majorVersion = 0;
	private int messageType = 0;
	private int flags = 0;
	private int dwData = 0;
	//log stuff
	private Log log = null;

	/**
	 * The constructor fills the commands fields with zero or default values.
	 *  
	 */
	public ClientQuitCommand()
	{
		this.reserved = new byte[ProtocolContext.JOB_DATA_LEN];
		this.majorVersion = 2;
		this.messageType = IThnClntProto.CMD_CTRL_CLNT; // client quit message type
		this.flags = 0x0000;
		this.dwData = IThnClntProto.DWDATA_QUIT_CLNT;

		this.log = LogFactory.getLog(getClass());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			baos.write(this.reserved);
			LittleEndianOutputHelper.writeInt(this.majorVersion, baos);
			LittleEndianOutputHelper.writeInt(this.messageType, baos);
			LittleEndianOutputHelper.writeInt(this.flags, baos);
			LittleEndianOutputHelper.writeInt(this.dwData, baos);
		}
		catch (IOException ioe)
		{
			log.error(ioe);
		}
		this.bytes = baos.toByteArray();
	}

	/**
	 * Gives back the command in a byte array.
	 * 
	 * @return the encoded command
	 */
	public byte[] getBytes()
	{
		return (this.bytes);
	}

	/**
	 * stores the command in given <code>OutputStream</code>.
	 * 
	 * @param os the stream to write to
	 */
	public void printToStream(OutputStream os)
	{
		try
		{
			os.write(this.bytes);
			os.flush();
		}
		catch (IOException ioe)
		{
			log.error(ioe);
		}
	}
}
