package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a zip packet from the input stream. Class implements ITPJPacketNewZip
 * which lets a reader fetch the packet data block by block and write reply
 * bytes to the output stream.
 *
 *
 */
@SuppressWarnings("unused")
class ZipPacketReader implements ITPJPacketNewZip {
    private int remaining = 0;
    private int seq;
    
    private int packetSize = 0; //bytes of data following the header
    private int size = 0;
    private OutputStream os;
    
    private InputStream is;

    private final long logId = 5840943667251950002l;
    
/** Constructor for ZipPacketReader
 * @param is  Input data stream
 * @param os Output data stream
 */
    public ZipPacketReader(InputStream is, OutputStream os) {
        // Stays 1 until ReadHeader replaces it.
        seq = 1;
        this.is = is;
        this.os = os;
    }
    
    public boolean WriteByte(int code) {
        boolean retval = false;
        
        try {
            os.write(code);
            // True once the byte is written, even if the flush then fails; that failure is only
            // logged.
            retval = true;
            os.flush();
            
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(logId, "WriteByte", e);
        }
        return retval;
    }

    public boolean ReadHeader() {

        try {
            seq = LittleEndianInputHelper.readShort(is);
            packetSize = LittleEndianInputHelper.readInt(is);
            size = LittleEndianInputHelper.readInt(is);
            // Negative sizes are refused, but remaining is set first.
            remaining = packetSize;
            if(packetSize < 0 || size < 0)
                return false;
            return true;
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(logId, "ReadHeader", e);
        }
		return false;
    }



	/* (non-Javadoc)
     * @see com.velbetec.client.protocol.ITPJPacketNewZip#readBlock(byte[])
     */
    public int readBlock(byte[] retval) throws IOException {
        int nRead;
        // Returns -1 once the packet's bytes are used up, so the next header is never read as
        // data.
        if(remaining < 1)
            return -1;
        // For example, a packet size of 10000 with a 4096-byte buffer gives reads of at most 4096,
        // 4096 and 1808.
        int torecv = remaining < retval.length ?
            remaining :
            retval.length;
        
        
        nRead = is.read(retval, 0, torecv);

        // Uses the count actually read, so short reads are fine.
        remaining = remaining - nRead;
        return nRead;
    }


	public int getISeq() {
		return seq;
	}

	public int getISize() {
		return size;
	}

	/* (non-Javadoc)
     * @see com.velbetec.client.protocol.ITPJPacketNewZip#getIPSize()
     */
    public int getIPSize() {
        return packetSize;
    }

}
