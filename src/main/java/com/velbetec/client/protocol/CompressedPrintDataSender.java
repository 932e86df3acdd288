package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;
import com.velbetec.client.util.IUncompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives compressed print data packets and passes them on to the
 * printer callback
 *
 *
 */
class CompressedPrintDataSender implements ITPJSendPrintDataCompr {
    private IPrinterCallback printerCallback = null;
    private IStatusCallback statusCallback;
    private PackageCallbackPrinterImpl packageCallback;
    private IUncompressor uncompressor;
    private TempRejecter rejecter = new TPJPacketRejecter();
    private final static long logId = -1885144336531997484l;
    private int packetNo = 0;
    private int bytesSent;
    private int reconnectBytes;
    /**
     * Holds the last one built, since each constructor overwrites it.
     */
    private static CompressedPrintDataSender instance = null;
    private boolean lastInChain = true;
    private boolean failed = false;
    private int tempRejectLimit;

    /**
     * @param instance The instance to set.
     */
    public static void setInstance(CompressedPrintDataSender instance) {
        CompressedPrintDataSender.instance = instance;
    }
    
    /**
     * @return Returns the instance.
     */
    public static CompressedPrintDataSender getInstance() {
        return instance;
    }
    
    public CompressedPrintDataSender(IUncompressor zip, int sizeBeforeReconnectKB, int timeoutForPrint,
    									IPrinterCallback printCallback, IStatusCallback statusCallback,
										int inputBufferSize, int outputBufferSize) {
        printerCallback = printCallback;
        this.statusCallback = statusCallback;
        uncompressor = zip;
        // Used as a tick count for temp rejects, not as a time: with the 60 s period, 5 means a
        // reject after about 5 minutes.
        this.tempRejectLimit = timeoutForPrint;
        
        packageCallback = new PackageCallbackPrinterImpl(uncompressor, printerCallback, inputBufferSize, outputBufferSize);
        CompressedPrintDataSender.setInstance(this);
        PrintDataSession.setInstance(this);
        // Counts 1000 bytes per KB: 512 gives 512000; 0 turns reconnects off.
        this.reconnectBytes = sizeBeforeReconnectKB * 1000;
        
    }
    
    public void sendChars(char[] id, String name1, int flags)
            throws IOException {
        TPJDbg.GetInstance().TRACE_FUNC(logId, "OpenPrintStream");
        int nCurID = 0;
        // Only leading decimal digits count: "12abc" gives printer 12. Without leading digits the
        // parse fails, is logged, and 0 is used.
        int nIndex = 0;
        while(nIndex < id.length) {
            int nConv = Character.digit(id[nIndex], 10);
            if(nConv == -1)
                break;
            nIndex++;
        }
        try {
        nCurID = Integer.parseInt(String.valueOf(id, 0, nIndex));
        } catch(NumberFormatException nfe) {
        	TPJDbg.GetInstance().ERRLOG(logId, nfe.toString());
        }
        if(printerCallback == null) {
            TPJDbg.GetInstance().ERRLOG(logId, "no job");
            throw new IOException("prinjob null");
        }
        
        // Open must return 3001; any other value fails the job.
        if(printerCallback.Open(nCurID, name1) != 3001) {
            String err = "Could not open printer";
            TPJDbg.GetInstance().ERRLOG(logId, err);
            throw new IOException(err);
        }  
    }
    
    /**
     * Despite the name, this rejects the job: it writes 3, then closes the printer with false and
     * drops it, so decompress cannot close it again.
     */
    public void compress(InputStream cis, OutputStream cos) {
        
        TPJDbg gb = TPJDbg.GetInstance();
        gb.TRACE_FUNC(logId, "DoCancelSendPrintDataCompr");
        
        try {
            cos.write(3);
        } catch(IOException ioe) {
            gb.ERRLOG(logId, "cant cancel" + ioe.toString());
        }
        if(printerCallback != null) {
            printerCallback.Close(false);
            printerCallback = null;
        }
        
    }
    
    public void decompress(InputStream cis, OutputStream cos) {
        TPJDbg.GetInstance().TRACE_FUNC(logId, "DoSendPrintDataCompr");
        if(statusCallback != null)
            statusCallback.ReadingData(true);
        
        int nSeq = 0;
        int nLastSeq = 0;
        // Reset per call; copyData sets it to false when it asks for a reconnect, and failed
        // when a packet header or the print fails.
        lastInChain = true;
        failed = false;
        
        bytesSent = 0;
        nLastSeq = packetNo;
        // Stops on a failed header or print, on a packet with sequence 0, or right after reply 5.
        while((nSeq = copyData(cis, cos)) != 0) {
            if(!lastInChain)
                break;
        }
        
        // The printer stays open after a reconnect reply, so the job can go on in the next
        // command; a failed job is closed without printing.
        if(lastInChain && printerCallback != null) {
            printerCallback.Close(!failed);
            packetNo = 0;
        }
    }
    
    public boolean IsLastCmdInChain() {
        if(lastInChain)
            return true;
        else
            return false;
    }
    
    
    public int copyData(InputStream cis, OutputStream cos) {
        ZipPacketReader reader = null;
        int recSeq = 0;
        int recAnswer = 0;
        
        reader = readPacketHeader(cis, cos);
        if(reader == null) {
            try {
                TPJDbg.GetInstance().ERRLOG(logId, "couldnt get packheader");
                // A bad header gets reply 0 on the raw stream.
                cos.write(0);
                cos.flush();
            } catch(IOException ioe) {
                TPJDbg.GetInstance().ERRLOG(logId, "couldnt reject: " + ioe.getMessage());
            }
            failed = true;
            return 0;
            
        }
        
        recSeq = reader.getISeq();
        advancePacketNo();
        // A mismatch is only logged and the packet is still printed; sequence 0 skips the check.
        if(recSeq != 0 && packetNo != recSeq) {
            TPJDbg.GetInstance().ERRLOG(logId, "wrong packet no " + String.valueOf(packetNo) + " / " + String.valueOf(recSeq));
        } 
        
        final int pkgRejLimit = 60 * 1000;
        
        int pPackReturn = 0;
        int bytesLibErr = 0;
        // While the package prints, the accept code goes out every 60 s, and the temp reject code
        // after tempRejectLimit ticks.
        rejecter.StartTempRejects(pkgRejLimit, tempRejectLimit, cos);
        pPackReturn = packageCallback.printPackage(reader);
        rejecter.StopTempRejects();
        

        // Like Open, printPackage signals success with 3001.
        if(pPackReturn != 3001) {
            TPJDbg.GetInstance().ERRLOG(logId, "error while write to printer");
            reader.WriteByte(0);
            failed = true;
            return 0;
        }
        
        
        // Counts the packet size from the header, not getISize.
        bytesSent += reader.getIPSize();
        // Reply 5 asks for a reconnect and ends this chain, only for positive sequences. With
        // 512000 and 64000-byte packets it comes on packet 8.
        if(this.reconnectBytes > 0 && bytesSent >= reconnectBytes 
                && recSeq > 0) {
            TPJDbg.GetInstance().DBGLOG(logId, "sending reconnect");
            lastInChain = false;
            reader.WriteByte(5);
        } else {
            reader.WriteByte(1);
        }
        
        
        
        reader = null;
        
        return recSeq;
    }
    
    
    private ZipPacketReader readPacketHeader(InputStream cis, OutputStream cos) {
        
        ZipPacketReader retval = new ZipPacketReader(cis, cos);
        
        if(retval.ReadHeader())
            return retval;
        else {
            TPJDbg.GetInstance().ERRLOG(logId, "no packheadher");
            return null;    
        }
    }
    
    private void advancePacketNo() {
        // On overflow this wraps to 1, because 0 means no check.
        packetNo++;
        if(packetNo < 0)
            packetNo = 1;
    }
}
