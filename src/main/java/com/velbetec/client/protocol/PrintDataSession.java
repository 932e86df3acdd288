package com.velbetec.client.protocol;

import com.velbetec.client.IPrintEnum;
import com.velbetec.client.TPJDbg;
import com.velbetec.client.util.IUncompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class to manage receiving print data and releasing them to the IPrinterCallback
 */
class PrintDataSession implements ITPJSendPrintDataCompr {

  private final static long traceId = -1885144336531997484L;

  private static ITPJSendPrintDataCompr instance = null;

  private IUncompressor uncompressor;
  private IStatusCallback statusCallback;
  
  /**
   * equals true if another call is expected
   */
  private boolean running = true;

  /**
   * true once a packet header, its data or the printer write failed
   */
  private boolean failed = false;
  
  /*
   * Reconnection Variables 
   */
  private int bytesSent;
  private int reconnectBytes;
  private int tempRejectLimit;
 
  /**
   * Callback interface for Client to provide Printer IO 
   */
  private IPrinterCallback printerCallback = null;
  
  /**
   * packet rejecter used while writing to the printer
   */
  private TempRejecter rejecter = new TPJPacketRejecter();
  private static int packetCounter = 0;

  /**
   * sets an instance for the SendPrintData-Classes 
   */
  public static void setInstance(ITPJSendPrintDataCompr compr) {
    PrintDataSession.instance = compr;
  }
  
  /**
   * returns the last instance-object that was set
   */
  public static ITPJSendPrintDataCompr getInstance() {
    return instance;
  }


  /**
   * creates a SendPrintDataCompr-Object
   * @param uncompr used to inflate the packet data
   * @param reconnectSizeKb amount of data after which a reconnect is requested, in KB; 0 for none
   * @param rejectAfterTicks ticks of the packet rejecter before it rejects
   * @param printCallback Callback interface to use to open/close/write to printer
   * @param statCallback callback informed when data is read
   */
  public PrintDataSession(IUncompressor uncompr, int reconnectSizeKb, int rejectAfterTicks, IPrinterCallback printCallback, IStatusCallback statCallback) {
    uncompressor = uncompr;
    printerCallback = printCallback;
    statusCallback = statCallback;
    tempRejectLimit = rejectAfterTicks;
    setInstance(this);
    reconnectBytes = reconnectSizeKb * 1000;
  }

  /**
   * opens the printer given by the leading digits of printerId
   * @throws IOException if there is no printer callback or the printer couldn't be opened
   */
  public void OpenPrintStream(char printerId[], String documentName, int flags) throws IOException {
    TPJDbg.GetInstance().TRACE_FUNC(traceId, "OpenPrintStream");

    int end = 0;
    while ((end < printerId.length) && (Character.digit(printerId[end], 10) != -1)) {
      end++;
    }

    int id = 0;
    try {
      id = Integer.parseInt(String.valueOf(printerId, 0, end));
    }
    catch (NumberFormatException e) {
      TPJDbg.GetInstance().ERRLOG(traceId, e.toString());
    }

    if (printerCallback == null) {
      TPJDbg.GetInstance().ERRLOG(traceId, "no job");
      throw new IOException("prinjob null");
    }

    if (printerCallback.Open(id, documentName) != IPrintEnum.OK) {
      String info = "Could not open printer";
      TPJDbg.GetInstance().ERRLOG(traceId, info);
      throw new IOException(info);
    }
  }

  /**
   * cancels the transfer: sends the cancel byte and closes the printer without printing
   */
  public void DoCancelSendPrintDataCompr(InputStream in, OutputStream out) {
    TPJDbg.GetInstance().TRACE_FUNC(traceId, "DoCancelSendPrintDataCompr");
    try {
      out.write(IThnClntProto.ACK1_REJECT);
    }
    catch (IOException e) {
      TPJDbg.GetInstance().ERRLOG(traceId, "cant cancel" + e.toString());
    }
    
    if (printerCallback != null) {
      printerCallback.Close(false);
      printerCallback = null;
    }
  }

  /**
   * receives an PrintData-Packet and sends it to a PrintJob
   * @param out the outputStream
   * @param in the inputStream
   */
  public void DoSendPrintDataCompr(InputStream in, OutputStream out) {
    TPJDbg.GetInstance().TRACE_FUNC(traceId, "DoSendPrintDataCompr");
    
    if (statusCallback != null) {
      statusCallback.ReadingData(true);
    }
    running = true;
    failed = false;
    bytesSent = 0;
    while (copyData(in, out) != 0 && running) {
    }

    // a failed job is closed without printing
    if (running && printerCallback != null) {
      printerCallback.Close(!failed);
      packetCounter = 0;
    }
  }
  
  /**
   * @return true if this command handles the last command in a Proto-CMD-Stream
   */
  public boolean IsLastCmdInChain() {
    return running == true ? true : false;
  }

  /***************** protected methods *******************************/
  
  /**
   * is called by DoSendPrintDataCompr() to do the next packet
   * 
   * 1. a new packetReader-Object is instantiated and conntected to the
   *    streams
   * 2. this reader reads the Packet
   * 3. the gained data are written to the printStream
   * 4. if everything was ok, Ack, else Nack is sent
   * @param in the input stream
   * @param out the output stream
   * @return int the number of the packet read
   */
  public int copyData(InputStream in, OutputStream out) {
    int result = 0;
    PacketReader reader = readPacketHeader(in, out);

    // if packet header couldn't be read, send Nack
    if (reader == null) {
      try {
        TPJDbg.GetInstance().ERRLOG(traceId, "couldnt get packheader");
        out.write(IThnClntProto.PACKET_ACK_REJECT);
        out.flush();
      }
      catch (IOException e) {
        TPJDbg.GetInstance().ERRLOG(traceId, "couldnt reject: "+e.getMessage());
      }
      failed = true;
      return result;
    }

    // try to get the packet-data
    if (reader.readPacket()) {
      result = reader.packetNo;
      incrementPacketNo();
      if (result != 0 && packetCounter != result) {
        TPJDbg.GetInstance().ERRLOG(traceId, "wrong packet no " + String.valueOf(packetCounter) +" / " + String.valueOf(result));
      }

      // write data to the printer
      TPJDbg.GetInstance().TRACE_FUNC(traceId, "starting timer");
      rejecter.StartTempRejects(60000L, tempRejectLimit, out);
      TPJDbg.GetInstance().TRACE_FUNC(traceId, "starting printer write");
      int status = printerCallback.Write(reader.data);
      TPJDbg.GetInstance().TRACE_FUNC(traceId, "printer write finished");
      rejecter.StopTempRejects();
      TPJDbg.GetInstance().TRACE_FUNC(traceId, "timer finished");
      if (status != IPrintEnum.OK) {
        // exit on an error
        TPJDbg.GetInstance().ERRLOG(traceId, "error while write to printer");
        reader.WriteByte(IThnClntProto.PACKET_ACK_REJECT);
        failed = true;
        return 0;
      }
      else {
        bytesSent += reader.packetLength;
        if (reconnectBytes > 0 && bytesSent >= reconnectBytes && result > 0) {
          TPJDbg.GetInstance().DBGLOG(traceId, "sending reconnect");
          running = false;
          reader.WriteByte(IThnClntProto.PACKET_ACK_RECONNECT);
        }
        else {
          reader.WriteByte(IThnClntProto.PACKET_ACK_OK);
        }
      }
    }
    else {
      // exit on an error
      TPJDbg.GetInstance().ERRLOG(traceId, "couldnt get packet");
      reader.WriteByte(IThnClntProto.PACKET_ACK_REJECT);
      failed = true;
      return 0;
    }

    return result;
  }

  /**
   * reads a packetheader, return 'null' if unsuccessfull
   * @param in the inputStream
   * @param out the outStream to send the Ack or Nack
   * @return the PacketReader
   */
  private PacketReader readPacketHeader(InputStream in, OutputStream out) {
    PacketReader reader = new PacketReader(uncompressor, in, out);
    if (reader.ReadHeader()) {
      return reader;
    }
    else {
      TPJDbg.GetInstance().ERRLOG(traceId, "no packheadher");
      return null;
    }
  }
  
  private void incrementPacketNo() {
    packetCounter++;
    if (packetCounter < 0) {
      packetCounter = 1;
    }
  }
}
