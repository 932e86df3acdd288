package com.velbetec.client.protocol;

import com.velbetec.client.util.IUncompressor;

import java.io.IOException;

final class EmfPrintJobCommand extends TPJCmdImpl implements
        IProtoCommandImpl {
    
    private static final String debugName = "TPJCmd_Cmd0D";
   
    private ITPJSendPrintDataCompr oDataSender;
    private TempRejecter jobHeaderRejecter = new TPJJobHeaderRejecter();
    private boolean emfJobAllowed = false;
    
    public EmfPrintJobCommand(IUncompressor zipLib, int sizeBeforeReconnectKB, int timeoutForPrint,
            boolean emfJobAllowed,  IPrinterCallback printCallback, IStatusCallback statusCallback,
            int inputBufferSize, int outputBufferSize) {
    	this.emfJobAllowed = emfJobAllowed;
        // Always true, so PrintDataSession is never built here.
        boolean usePacketProtocol = true;
        
        if(usePacketProtocol) 
            oDataSender = 
                new CompressedPrintDataSender(zipLib, sizeBeforeReconnectKB, timeoutForPrint, 
                							  printCallback, statusCallback, inputBufferSize, outputBufferSize);
        else
            oDataSender = new PrintDataSession(zipLib, sizeBeforeReconnectKB, 
        			timeoutForPrint, printCallback, statusCallback);
    }
    
    public void DoHandle(ProtocolContext ctx, CTPDataInputStream cis,
            CTPDataOutputStream cos) {
        
        JobHeaderReader jobHdrRead = null;
        // Sends a reply every 30 s while the printer opens; on tick 20, about 10 minutes (20 x
        // 30000 ms), the temp reject code goes out and the timer stops.
        jobHeaderRejecter.StartTempRejects(30 * 1000, 20, cos.OutputStream());
        try {
            // The printer id is parsed from the leading digits of jobData.
            oDataSender.sendChars(ctx.jobData, "Print Job", ctx.jobFlags);
        } catch (IOException ioe) {
            //cannot open print stream
            oDataSender.compress(cis.InputStream(), cos.OutputStream());
            return;
        } finally {
            // The timer must stop before the job header reply so its bytes cannot mix with it.
            jobHeaderRejecter.StopTempRejects();
        }
        
        jobHdrRead = readJobHeader(cis, cos);
        if(jobHdrRead == null) {
            // compress writes the one reply 3 and closes the printer without printing.
            oDataSender.compress(cis.InputStream(), cos.OutputStream());
            return;
        }
        
        oDataSender.decompress(    cis.InputStream(),
					            cos.OutputStream());
    }
    
    
    
    public String CommandName() {
        return "CMD 0x0D";
    }
    
    /**
     * Null when the header is refused (emfJobAllowed is passed to the reader), the caller then
     * replies 3; reply 1 before packet data is accepted.
     */
    protected JobHeaderReader readJobHeader(CTPDataInputStream cis, CTPDataOutputStream cos) {
        JobHeaderReader jobHdrRead = new JobHeaderReader(cis.InputStream(), emfJobAllowed);
        if(!jobHdrRead.readInfo()) {
            return null;
        } else {
            cos.WriteByte(1);
            cos.Flush();
            return jobHdrRead;
        }            
    } 

    public boolean IsLastCmdInChain() {
        return oDataSender.IsLastCmdInChain();
    }
}
