package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;
import com.velbetec.client.util.IUncompressor;
import com.velbetec.client.util.TPJDataFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class PacketReader {

  private final long traceId = 5840943667251950002L;
  private InputStream input;
  private OutputStream output;
  private IUncompressor uncompressor;
  public int packetNo;
  public int packetLength = 0;
  public int uncompressedLength = 0;

  private byte compressedData[];
  public byte data[];

  /**
   * Creates an PacketReader that writes Acks or Nacks to the output
   * and reads the compressed and uncompressed packet data.
   * 
   * @param uncompressor used to inflate the PacketData
   * @param input InputStream to read Data from
   * @param output OutputStream to signal success
   */
  public PacketReader(IUncompressor uncompressor, InputStream input, OutputStream output) {
  	packetNo = 1;
    this.input = input;
    this.output = output;
    this.uncompressor = uncompressor;
  }

  /**
   * writes a byte; used to send ACK or NACK
   * returns true when byte is written and flushed
   */
  public boolean WriteByte(int nackOrAck) {
    boolean result = false;

    try {
      output.write(nackOrAck);
      result = true;
      output.flush();
    }
    catch (IOException e) {
      TPJDbg.GetInstance().ERRLOG(traceId, "WriteByte", e);
    }
    return result;
  }

  /**
   * reads the ten bytes that form the header of each data packet
   * returns false if read or consistency check failed, else true
   */
  public boolean ReadHeader() {
    try {
      packetNo = LittleEndianInputHelper.readShort(input);
      packetLength = LittleEndianInputHelper.readInt(input);
      uncompressedLength = LittleEndianInputHelper.readInt(input);
      if (packetLength < 0 || uncompressedLength < 0) {
        return false;
      }
    }
    catch (IOException e) {
      TPJDbg.GetInstance().ERRLOG(traceId, "ReadHeader", e);
      return false;
    }
    return true;
  }

  /**
   * reads the data of one packet and decompresses it
   * returns false in error case, else true
   */
  public boolean readPacket() {
    TPJDbg.GetInstance().TRACE_FUNC(traceId, "GetPacket");
    if (packetLength == 0 || uncompressedLength == 0) {
      return false;
    }

    try {
      int count = 0;
      compressedData = new byte[packetLength];
      while (count < packetLength) {
        int actRead = input.read(compressedData, count, packetLength - count);
        if (actRead == -1) {
          return false;
        }
        count += actRead;
      }
      TPJDbg.GetInstance().DBGLOG(traceId, "data complete");

      data = uncompressor.Inflate(compressedData, uncompressedLength);
      TPJDbg.GetInstance().DBGLOG(traceId, "inflating complete");
    }
    catch (IOException e) {
      TPJDbg.GetInstance().ERRLOG(traceId, "IOException " +e.getMessage());
      return false;
    }
    catch (TPJDataFormatException e) {
      TPJDbg.GetInstance().ERRLOG(traceId, "DataFormatException " + e.getMessage());
      return false;
    }
    return true;
  }
}
