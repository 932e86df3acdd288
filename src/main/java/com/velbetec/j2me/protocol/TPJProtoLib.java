package com.velbetec.j2me.protocol;

import com.velbetec.client.TPJDbg;
import com.velbetec.client.protocol.IPrinterCallback;
import com.velbetec.client.protocol.IRemoteControl;
import com.velbetec.client.protocol.IStatusCallback;
import com.velbetec.client.protocol.ITPPasswordRequester;
import com.velbetec.client.protocol.JNamedPrinter;
import com.velbetec.client.protocol.TPJProto;
import com.velbetec.client.protocol.TPJProtoConf;
import com.velbetec.client.protocol.security.ISecurityCallback;
import com.velbetec.client.util.IUncompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/***
 * This class wraps the TPJProto class together with its configuration
 *
 */
public class TPJProtoLib
{
	private static long debugId = 0; // static 0-id used for all debug logs
	private int inputBufferSize;
	private int outputBufferSize;

	public static int DEFAULTINPUTBUFFERSIZE=2024;
	public static int DEFAULTOUTPUTBUFFERSIZE=2024;

	private TPJProtoConf config = new TPJProtoConf();

	private IUncompressor uncompressor=null;
	
	private IPrinterCallback printerCallback=null;
	
	protected IRemoteControl remoteControl=null;
	
	private TPJProto proto=null;

	private boolean autoConnect=false;
	
	protected ISecurityCallback securityCallback=null;
	
	public static void RegisterDebugLogs(OutputStream errorOut,OutputStream traceOut) {
		TPJDbg.GetInstance().RegisterStreams(errorOut, traceOut);
	}

	/***
	 * Default Constructor for TPJProtoLib, using default bufferSizes for protocol
	 * @param clientType Type of the Client
	 * @param in InputStream for communication with the Server
	 * @param out OutputStream for communication with the Server
	 * @param callback IPrinterCallback, which is called, when a Print should be executed
	 * @param u Uncompressor which is used for Decompressing the Data
	 */
	public TPJProtoLib(int clientType,InputStream in,OutputStream out,IPrinterCallback callback,IUncompressor u)
	{
		config.setClientType(clientType);
		uncompressor=u;
		printerCallback=callback;
		inputBufferSize = DEFAULTINPUTBUFFERSIZE;
		outputBufferSize=DEFAULTOUTPUTBUFFERSIZE;
		createProto(in, out);
	}

	/***
	 * Allows the combination of TPJProto with a variable sized BufferSizes
	 * @param clientType  Type of the Client
	 * @param in InputStream for communication with the Server
	 * @param out OutputStream for communication with the Server 
	 * @param callback IPrinterCallback, which is called, when a Print should be executed
	 * @param u Uncompressor which is used for Decompressing the Data
	 * @param inputBufferSize input buffer size of TPJProto
	 * @param outputBufferSize output buffer size of TPJProto
	 */
	public TPJProtoLib(int clientType,InputStream in,OutputStream out,IPrinterCallback callback,IUncompressor u,int inputBufferSize,int outputBufferSize)
	{
		config.setClientType(clientType);
		uncompressor=u;
		printerCallback=callback;
		this.inputBufferSize = inputBufferSize;
		this.outputBufferSize = outputBufferSize;
		createProto(in, out);
	}
	
	/***Handles a Command from the Server 
	 * 
	 * @throws IOException when there is an IOException in the write / read From the proto
	 */
	public void HandleCommand()
	throws IOException
	{
		getProto().ReceiveCommand();
	}

	/***
	 * used to ask if reconnect is NeedReconnect
	 * @return whether reconnect is needed
	 */
	public boolean NeedReconnect()
	{
		if(getProto() == null) {
			return false;
		}

		return getProto().ContinueNeeded();
	}


	/***
	 * Method is called when the job should be cancelled
	 */
	public void Cancel(){
		if(getProto() == null)
			return;

		try {
			getProto().CancelCommand();
		} catch (IOException e) {
			TPJDbg.GetInstance().ERRLOG(debugId, "Cancel", e);
		}
	}

	/***
	 * Register IStatusCallback to get status-Messages from the Server
	 * @param oCB the IStatusCallback to register, null is ignored
	 */
	public void RegisterCallback(
			IStatusCallback oCB){
		if(getProto() == null) {
			return;
		}

		if(oCB != null)
			getProto().SetCallback(oCB);
	}


	/***
	 * called to set the bandwidth
	 * @param bw the bandwidth
	 */
	public void SetBandwidth(int bw) {
		config.setBandwidth(bw);
	}

	/***
	 * called to set whether EMF jobs are allowed
	 * 
	 * @param allow <code>boolean</code> true if EMF jobs are allowed
	 */
	public void SetEMFJobsAllow(boolean allow) {
		config.setEmfJobAllowed(allow);
	}

	/***
	 *called to set the timeout for print
	 */
	public void SetTimeoutForPrint(int seconds) {
		config.setTimeoutForPrint(seconds);
	}

	/***
	 * called to set the preferred PK size
	 * @param size
	 */
	public void SetPKSize(int size) {
		config.setPKSize(size);
	}

	/***
	 * called to set the size before reconnect in KB
	 * @param newSize
	 */
	public void SetSizeBeforeReconnectKB(int newSize) {
		config.setSizeBeforeReconnectKB(newSize);
	}
		
	/***
	 * sets the list of printers
	 * @param list a <code>Hashtable</code> containing JNamedPrinter
	 */
	public void setPrinterList(Hashtable list) {
		config.setPrinters(list);
	}
	
	/***
	 * allows setting a printer description at a particular session printer index.
	 */
	public void SetPrinterAt(int index, String name, String printerClass, boolean isDefault) 
	{
		Integer idx = new Integer(index);

		if (name == null) {
			config.removePrinter(idx);
			if (isDefault) {
				config.removePrinter(JNamedPrinter.ID_FOR_DEFAULTPRINTER);
			}
		} else {
			JNamedPrinter prnt = new JNamedPrinter(index, name, printerClass);
			config.putPrinter(idx, prnt);	
			if (isDefault) {
				config.putPrinter(JNamedPrinter.ID_FOR_DEFAULTPRINTER, prnt);
			}
		}
	}

	public void setPasswordRequester(ITPPasswordRequester passwordRequester) {
		config.setPasswordRequester(passwordRequester);
	}

	protected TPJProto getProto() {
		return proto;
	}

	protected void createProto(InputStream in, OutputStream out) {
		proto = new TPJProto(
				in, 
				out, 
				uncompressor, 
				printerCallback, 
				config, 
				inputBufferSize, 
				outputBufferSize);
		
		proto.setM_oCtrlClientCallback(remoteControl);
		proto.setM_oSecurityCallback(securityCallback);
		proto.EnableAutoConnect(autoConnect);
	}

	/**
	 * @return Returns the securityCallback.
	 */
	public ISecurityCallback getM_oSecurityCallback() {
		return securityCallback;
	}

	/**
	 * @param callback The securityCallback to set.
	 */
	public void setM_oSecurityCallback(ISecurityCallback callback) {
		this.securityCallback = callback;
		if (proto != null) {
			proto.setM_oSecurityCallback(securityCallback);
		}
 	}

	/**
	 * enables/disables auto connect
	 * @param autoConnect true means autoConnect is turned on
	 */
	public void EnableAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
		// apply setting immediately
		proto.EnableAutoConnect(this.autoConnect);
	}

	/**
	 * 
	 * @param m_oCtrlClientCallback The CtrlClientCallback to set.
	 */
	public void setM_oCtrlClientCallback(
			IRemoteControl m_oCtrlClientCallback)
	{
		this.remoteControl = m_oCtrlClientCallback;
		if (proto != null) 
		{
			proto.setM_oCtrlClientCallback(this.remoteControl);
		}
	}
}
