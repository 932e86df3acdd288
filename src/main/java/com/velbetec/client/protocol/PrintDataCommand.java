package com.velbetec.client.protocol;

import com.velbetec.client.util.IUncompressor;

import java.io.IOException;

final class PrintDataCommand extends TPJCmdImpl implements
        IProtoCommandImpl {
    
    private static final String debugName = "TPJCmd_Cmd07";
   
    private ITPJSendPrintDataCompr oDataSender;
    
    public PrintDataCommand(IUncompressor zipLib, int sizeBeforeReconnectKB, int timeoutForPrint,
            IPrinterCallback printCallback, IStatusCallback statusCallback, int inputBufferSize, int outputBufferSize) {
        // Always true, so PrintDataSession is never built here.
        boolean usePacketProtocol = true;
        
        if(usePacketProtocol) 
            oDataSender = 
                new CompressedPrintDataSender(zipLib, sizeBeforeReconnectKB, timeoutForPrint, printCallback, 
                        						statusCallback, inputBufferSize, outputBufferSize);
        else
            oDataSender = 
                new PrintDataSession(zipLib, sizeBeforeReconnectKB, timeoutForPrint, printCallback, statusCallback);
    }
    
    /**
     * Unlike the 0x0D command, there is no keep-alive while the printer opens and no job header
     * step.
     */
    public void DoHandle(ProtocolContext ctx, CTPDataInputStream cis,
            CTPDataOutputStream cos) {
        
        try {
            oDataSender.sendChars(ctx.jobData, "Print Job", ctx.jobFlags);
        } catch (IOException ioe) {
            //cannot open print stream
            oDataSender.compress(cis.InputStream(), cos.OutputStream());
            return;
        }
        
        oDataSender.decompress(    cis.InputStream(),
					            cos.OutputStream());
    }
    
    
    
    public String CommandName() {
        return "CMD 0x07";
    }

    /**
     * False after a reconnect reply, which keeps TPJProto waiting for a further command.
     */
    public boolean IsLastCmdInChain() {
        return oDataSender.IsLastCmdInChain();
    }
}
