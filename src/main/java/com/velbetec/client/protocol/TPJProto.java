/*
 * Runs the client side of the command protocol. ReceiveCommand writes the client type,
 * HandleCommand reads the command header into a ProtocolContext, and processCommand picks a
 * handler by command id. runCommand then checks version and restriction, sends the accept byte and
 * runs the handler. Afterwards continueNeeded records whether the next command continues a chain,
 * for example a print job split by a reconnect; continueCommand handles such a follow-up command
 * without sending the client type. Configuration, callbacks and buffer sizes are shared by all
 * commands and carried over to new objects by CreateNewProtoInstance.
 */
package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;
import com.velbetec.client.protocol.security.ISecurityCallback;
import com.velbetec.client.util.IUncompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The main class for the protocol; it decodes a command and calls the
 * appropriate command implementation
 * 
 *  
 */
public final class TPJProto {
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected IStatusCallback statusCallback;
    protected IPrinterCallback printerCallback;
    protected IRemoteControl remoteControl = null;
    protected ISecurityCallback securityCallback = null;    
    private TPJProtoConf conf;
    private IUncompressor uncompressor;
    /**
     * Starts true and is changed only by runCommand after an accepted command has finished.
     */
    private boolean continueNeeded = true;
    private final static long logId = 5257277333106477151L;
    /**
     * Once set by CancelCommand, it stays set for this object, so every later accepted command
     * gets DoCancel.
     */
    private boolean cancelled = false;
    private int inputBufferSize;
    private int outputBufferSize;
    /**
     * While false, both printer list commands are answered by NotImplementedCommand.
     */
    private boolean autoConnect = false;
    /**
     * Initialize a protocol object
     * @param input Input datastream
     * @param output Output datastream
     * @param unzip Uncompressor for print data
     * @param printCallback Callback for printer data
     * @param conf Configuration object
     * @param inputBufferSize input buffer size passed on to the print data handlers
     * @param outputBufferSize output buffer size passed on to the print data handlers
     */
    public TPJProto(InputStream input, OutputStream output,
    				IUncompressor unzip, IPrinterCallback printCallback, 
					TPJProtoConf conf, int inputBufferSize, int outputBufferSize) {

        inputStream = input;
        outputStream = output;
        this.conf = conf;
        this.uncompressor = unzip;
        this.statusCallback = null;
        this.printerCallback = printCallback;
        this.inputBufferSize = inputBufferSize;
        this.outputBufferSize = outputBufferSize;
    }

    /**
     * Cancels the current command in execution
     * @throws IOException
     */
    public void CancelCommand() throws IOException {
        // The version and restriction checks still run first, so only a command that would be
        // accepted reaches DoCancel, and it gets no accept byte.
        cancelled = true;
        this.ReceiveCommand();
    }

    public final void continueCommand() {
        // Unlike ReceiveCommand, no client type is written, because this call reads a command that
        // continues a chain.
        CTPDataOutputStream cos = new CTPDataOutputStream(outputStream);
        CTPDataInputStream cis = new CTPDataInputStream(inputStream);
        HandleCommand(new ProtocolContext(cis, cos), cis, cos);        
    }
      
    public boolean ContinueNeeded() {
        return this.continueNeeded;
    }

    public TPJProto CreateNewProtoInstance(InputStream input, 
                                            OutputStream output) {
        // The uncompressor, printer callback and conf are shared, and the remote control, security
        // callback and autoConnect are copied. The status callback starts as null and the flags
        // start fresh.
        TPJProto retVal = new TPJProto(input, output, uncompressor, 
        								printerCallback, conf, inputBufferSize, outputBufferSize);
        retVal.setM_oCtrlClientCallback(remoteControl);
        retVal.setM_oSecurityCallback(securityCallback);
        retVal.EnableAutoConnect(autoConnect);
        
        return retVal;
    }

    protected void runCommand(IProtoCommandImpl proto, int nCmd, ProtocolContext ctx, 
                                CTPDataInputStream cis, CTPDataOutputStream cos) {
        // A missing handler or stream is only logged; nothing is written to the peer.
        if (proto == null || cos == null) {
            TPJDbg.GetInstance().ERRLOG(logId, "critical error");
            return;
        }

        if (!proto.CheckVersion(ctx, nCmd)) {
            cos.WriteByte(IThnClntProto.ACK1_WRONG_VERSION);
            cos.Flush();
            return;
        }

        if (!proto.CheckRestriction()) {
            cos.WriteByte(IThnClntProto.ACK1_REJECT);
            cos.Flush();
            return;
        }

        if(this.cancelled) {
            proto.DoCancel(cis, cos);
            return;
        }

        TPJDbg.GetInstance().ERRLOG(logId, "ACK_ACC");


        // The accept byte is flushed before DoHandle, so any output from the handler follows it on
        // the stream.
        cos.WriteByte(IThnClntProto.ACK1_ACCEPT);
        cos.Flush();
        proto.DoHandle(ctx, cis, cos);
        cos.Flush();
        // Runs only on the accepted path. A wrong version, a reject or a cancel leaves the
        // previous value.
        this.continueNeeded = !proto.IsLastCmdInChain();
    }

    public void EnableAutoConnect(boolean enabled) {
        this.autoConnect = enabled;
    }

    public TPJProtoConf getM_oConf() {
        return conf;
    }
 
    private IProtoCommandImpl getPrinterListCommand(boolean unicode) {
        System.out.println("getting printerList; enabled: " + this.autoConnect);
        if(!this.autoConnect)
            return new NotImplementedCommand();
        // Both variants receive the conf's own printer Hashtable, so printers added later appear
        // in the next reply.
        if(unicode)
            return new TPJCmdGetPrinterIDListW(conf.getPrinterList());
        else
            return new TPJCmdGetPrinterIDList(conf.getPrinterList());
    }

	
    public IUncompressor GetZipLib() {
        return this.uncompressor;
    }

    public void HandleCommand(ProtocolContext context, CTPDataInputStream cis,
            CTPDataOutputStream cos) {
        // If the header cannot be read, nothing is written and no handler runs.
        if(!context.readHeader()) {
            TPJDbg.GetInstance().ERRLOG(logId, "could not get RecHeader");
            return;
        }
        processCommand(context, cis, cos);
    }

    protected void processCommand(ProtocolContext context, CTPDataInputStream cis, CTPDataOutputStream cos) {
        TPJDbg.GetInstance().TRACE_FUNC(logId, "handling...");
        // Clears the reading flag that CompressedPrintDataSender sets, unless cancelled or no
        // status callback is set.
        if(!(cancelled || statusCallback == null))
            statusCallback.ReadingData(false);

        IProtoCommandImpl proto = null;

        // Every handler is checked against version 2.
        int nReqVer = 2;
        System.out.println("Command: " + context.commandId);
        switch(context.commandId) {
        case IThnClntProto.CMD_QUERY_BAND_WIDTH:
            proto = new BandwidthCommand(conf.getBandwidth());
            break;
        case IThnClntProto.CMD_GET_PRINTER_ID_LIST:
            proto = getPrinterListCommand(false);
            break;
        case IThnClntProto.CMD_GET_PRINTER_ID_LISTW:
            proto = getPrinterListCommand(true);
            break;
        case IThnClntProto.CMD_CTRL_CLNT:
            proto = new TPJCmdCtrlClient(remoteControl);
            break;
        case IThnClntProto.CMD_SEND_PRINT_DATA_COMPR:
            // Each print-data command builds a new sender from the current conf values, so changes
            // to conf apply to the next job.
            proto = new PrintDataCommand(uncompressor, conf.getSizeBeforeReconnectKB(),
            							 conf.getTimeoutForPrint(), printerCallback, 										statusCallback, inputBufferSize, outputBufferSize);
            break;
        case IThnClntProto.CMD_SEND_PRINT_DATA_COMPRECONN:
            proto = new PrintDataCommand2();
            break;
        case IThnClntProto.CMD_SEND_PRINT_DATA_COMPR_EX:
            proto = new EmfPrintJobCommand(uncompressor, conf.getSizeBeforeReconnectKB(),
                    						conf.getTimeoutForPrint(), conf.isEmfJobAllowed(), printerCallback, 
                    						statusCallback, inputBufferSize, outputBufferSize);
            break;
        case IThnClntProto.CMD_QUERY_PK_SIZE:
            proto = new SendIntCommand(conf.getPKSize());
            break;
        case IThnClntProto.CMD_START_ENCRYPTION:
            TPJDbg.GetInstance().TRACE_FUNC(logId, "startEncryption");
            proto  = new StartEncryptionCommand(this);
            break;
        // An unknown command id gets NotImplementedCommand, which runCommand rejects.
        default:
            proto = new NotImplementedCommand();
           
        }
        runCommand(proto, nReqVer, context, cis, cos);
    }

    public final void ReceiveCommand() throws IOException {

        CTPDataOutputStream cos = new CTPDataOutputStream(outputStream);
        CTPDataInputStream cis = new CTPDataInputStream(inputStream);
        ProtocolContext context = new ProtocolContext(cis, cos);
        // The client type is written before the command header is read; a failure becomes an
        // IOException for the caller.
        if (!context.sendClientType(conf.getClientType())) {
            TPJDbg.GetInstance().ERRLOG(logId, "could not send client byte");
            throw new IOException("could not send ACK0");
        }
        HandleCommand(context, cis, cos);
    }

    /**
     * The status callback is null until set here, and processCommand skips it while null.
     */
    public void SetCallback(IStatusCallback cb) {
        this.statusCallback = cb;
    }

    public void setM_oCtrlClientCallback(IRemoteControl callback) {
        remoteControl = callback;
    }

    public ISecurityCallback getM_oSecurityCallback() {
        return securityCallback;
    }

    public void setM_oSecurityCallback(ISecurityCallback callback) {
        securityCallback = callback;
    }
}
