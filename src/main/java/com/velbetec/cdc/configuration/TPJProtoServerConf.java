package com.velbetec.cdc.configuration;

import com.velbetec.cdc.constants.IErrorMessages;
import com.velbetec.cdc.constants.PropertieConstants;
import com.velbetec.client.protocol.ITPPasswordRequester;
import com.velbetec.client.protocol.JNamedPrinter;
import com.velbetec.client.protocol.TPBlindPasswordRequester;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class holds the server configuration
 */
public class TPJProtoServerConf implements IErrorMessages {

	// the ITPPasswordRequester to request a password
	private ITPPasswordRequester passwordRequester = new TPBlindPasswordRequester();
	private Log log = LogFactory.getLog(this.getClass());
	// configuration values

	private int clientType = 139;
	private int bandwidth = 0;
	private int pkSize = 0;
	private int sizeBeforeReconnectKB = 0;
	private int timeoutForPrint = 3;
	private Hashtable printers = new Hashtable();
	private byte[] adminPassword = "ADMIN_PASSWORD".getBytes();
	private String certFile = "";
	private int serverPort = 4000;
	private int followMeConfigurationPort = 4004;
	private char[] storePass = new char[0];
	// whether the server should run
	private boolean runServer = true; 
	
	/* id of the standard printer, the limits of its name and class
	   and the characters not allowed in them */
	   private static Integer standardPrinterId = new Integer(1);
	   /**
	    * These limits also appear as literal numbers in the error texts of checkValuesForErrors;
	    * change both together.
	    */
	   private static int maxPrinterNameLength = 221;
	   private static int maxPrinterClassLength = 7;
	   private static char[] standardClassForbiddenChars = {' ', ',', '\\', '!'};
	   private static char[] standardNameForbiddenChars = {',', '\\', '!'};
	   
	   
	/**
	 * Return a String containing all error messages as HTML BR-separated values<BR>
	 * or an empty String if the values are correct
	 * 
	 * @param valuesToSet the map with the values to set
	 */
	public String checkValuesForErrors(Map valuesToSet) {
	// Collects every failing check rather than stopping at the first, and stores nothing. A
	// missing TimeOutForPrint, BandWidth or ServerPort counts as an error, while a missing name or
	// class is skipped.
	String httpRetVal = new String("");
	log.info("checkForErrors");
	
	String bandwidth = (String)valuesToSet.get("BandWidth");
	String servPort = (String)valuesToSet.get("ServerPort");
	String printName = (String)valuesToSet.get("TPACNAME");
	String printClass = (String)valuesToSet.get("TPACCLASS");
	
	// -1 as current value lies outside every range checked here, so the "unchanged" rule of
	// isIntInRange never rejects a value.
	if(isIntInRange(0, PropertieConstants.PRINTTIMEOUTMAX, -1, (String)valuesToSet.get("TimeOutForPrint"))== false){
		httpRetVal = appendError(httpRetVal,ERR_PRINTTIMEOUTRANGE);
   } 
	
	//check  Bandwidth
	if(isIntInRange(0,1000000,-1, bandwidth)==false){
		httpRetVal = appendError(httpRetVal,ERR_BANDWIDTHRANGE);
	} else if((Integer.parseInt(bandwidth.trim()) < 1600) && (Integer.parseInt(bandwidth.trim())>0)){
		httpRetVal = appendError(httpRetVal,ERR_BANDWIDTHRANGE);
	}
	//check ServerPort
	if(isIntInRange(1,65535,-1,servPort)==false){
		httpRetVal = appendError(httpRetVal,ERR_PORTRANGE);
	}
	if (printName != null && containsAnyChar(printName, standardNameForbiddenChars)==true){
		httpRetVal = appendError(httpRetVal,ERR_PRINTERNAMECHARS);
	}
	if (printName != null && (printName.length()>maxPrinterNameLength || printName.length()<1)){
		httpRetVal = appendError(httpRetVal,ERR_PRINTERNAMESIZE);
	}
	if (printClass != null && (printClass.length()>maxPrinterClassLength || printClass.length()<0)){
		httpRetVal = appendError(httpRetVal,ERR_PRINTERCLASSSIZE);
	}
	if (printClass != null && containsAnyChar(printClass, standardClassForbiddenChars)==true){
		httpRetVal = appendError(httpRetVal,ERR_PRNITERCLASSCHARS);
	}
	return httpRetVal;
	}
	
	/**
	 * @param toTest String
	 * @param charArray char[]
	 * @return true if toTest contains any of the chars in charArray
	 */
	private boolean containsAnyChar(String toTest, char[] charArray){
		boolean reval = false;
		// Null or empty text contains nothing.
		if (toTest == null || toTest.length()<1){
			return false;
		}
		for (int i=0; i<charArray.length; i++){
			if (toTest.indexOf(charArray[i])>-1){
				return true;
			} 
		}
		return reval;
	}
	
	
   /**
    * @param errors the errors found so far
    * @param error the error to append
    * @return the errors separated by "<BR/>"
    */
	private String appendError(String errors, String error){
		// Joins with "<BR/>" only between entries: "" plus "A" gives "A", then plus "B" gives
		// "A<BR/>B".
		String returnedString = "";
		if (errors.length()<1){
			returnedString += error;
		} else{
			returnedString += errors;
			returnedString += "<BR/>";			
			returnedString+= error;
		}
	return returnedString;	
	}


	/**
	 * compares the new values with the current values
	 * and returns true if a value changed
	 * 
	 * @param valuesToSet the map with the values to set
	 * @return true if a value changed
	 */
	public boolean compareAndActualizeValues(Map valuesToSet) {
		
		// Each field is taken only if its value is valid and differs from the current one. Invalid
		// input is skipped without a message, so checkValuesForErrors is what reports it. Returns
		// true if any field was set.
		boolean valueChanged = false;
		log.info("compareAndActualizeValues");
		String bandwidth = (String)valuesToSet.get("BandWidth");
		String clientType = (String)valuesToSet.get("ClientType");
		String pkSize = (String)valuesToSet.get("PKSize");
		String timeoutForPrint = (String)valuesToSet.get("TimeOutForPrint");
		String serverPort = (String)valuesToSet.get("ServerPort");
		String certFile = (String)valuesToSet.get("CertFile");
		String adminPassword = (String)valuesToSet.get("AdminPassword");
		String ServerRun_String = (String)valuesToSet.get("ServerRunStat");
		String printName = (String)valuesToSet.get("TPACNAME");
		String followMe_ConfPort = (String)valuesToSet.get("followMe_ConfigurationPort");
		String printClass = (String)valuesToSet.get("TPACCLASS");
		
		log.info(printClass);
		log.info("compareAndActualizeValues - got stats ");
		try {
			if (isIntInRange(0,1000000,this.bandwidth,bandwidth)==true){
				//accept only 1600 <= x <= 1000000 or x=0
				int new_bandwith = Integer.parseInt(bandwidth.trim());
				// Bandwidth 1 to 1599 is dropped silently and the old value stays.
				if(new_bandwith<1600 && new_bandwith>0){
				}else{
					this.bandwidth = new_bandwith;
					valueChanged = true;
				}
			}
			// Client type and PK size accept any value from 0 up to Integer.MAX_VALUE; negatives
			// are ignored.
			if (isIntInRange(0,Integer.MAX_VALUE,this.clientType,clientType)==true){
				this.clientType = Integer.parseInt(clientType.trim());
				valueChanged = true;
			}
			if (isIntInRange(0,Integer.MAX_VALUE,this.pkSize,pkSize)==true){
				this.pkSize = Integer.parseInt(pkSize.trim());
				valueChanged = true;
			}
			if (isIntInRange(0,PropertieConstants.PRINTTIMEOUTMAX,this.timeoutForPrint,timeoutForPrint)==true){
				this.timeoutForPrint = Integer.parseInt(timeoutForPrint.trim());
				valueChanged = true;
   			}
			//check the ServerPort
			if (isIntInRange(1,65535,this.serverPort,serverPort)==true){
				this.serverPort = Integer.parseInt(serverPort.trim());
				valueChanged = true;
			}
			//check for followMe-Configuration Port
			if (isIntInRange(0,65535,this.followMeConfigurationPort,followMe_ConfPort)==true){
				this.followMeConfigurationPort = Integer.parseInt(followMe_ConfPort.trim());
				valueChanged = true;
			}
			// Compared ignoring case, so a change in case alone is not taken; an empty value keeps
			// the current one.
			if (certFile != null && certFile.length()>0 && !this.certFile.equalsIgnoreCase(certFile)) {
				this.certFile = certFile;
				valueChanged = true;
			}
			// Same rule as the cert file: compared ignoring case, and empty keeps the current
			// password.
			if (adminPassword != null && adminPassword.length()>0 && !(new String(this.adminPassword)).equalsIgnoreCase(adminPassword)) {
				this.adminPassword = adminPassword.getBytes();
				valueChanged = true;
			}
			// Any non-empty text other than "true" (ignoring case) means false.
			if (ServerRun_String != null && ServerRun_String.length()>0 && this.runServer != Boolean.valueOf(ServerRun_String).booleanValue()) {
				this.runServer = Boolean.valueOf(ServerRun_String).booleanValue();
				valueChanged = true;
			}
			// Names that are too long or hold forbidden characters are ignored without a message;
			// setting creates printer id 1 if missing.
			if(printName!=null && printName.length()>0 && !getStandardPrinterName().equals(printName)){
				if(printName.length() <= maxPrinterNameLength && containsAnyChar(printName, standardNameForbiddenChars)==false ){
					this.setStandardPrinterName(printName);
					valueChanged = true;
				}
			}
			// An empty class passes these checks and replaces the current class.
			if(printClass!=null && printClass.length()>-1 && !getStandardPrinterClass().equals(printClass)){
				if (printClass.length()<=maxPrinterClassLength && containsAnyChar(printClass, standardClassForbiddenChars)==false ){
					this.setStandardPrinterClass(printClass);
					valueChanged = true;
				}
			}
		} catch (NumberFormatException nfe) {
			log.error(nfe);
		}

		return valueChanged;
	}

	/**
	 * returns true if str is a valid integer, differs from the given
	 * current value and is in the range lowerBound <= i <= upperBound
	 * 
	 * @param lowerBound the lowerBound of the valid range
	 * @param upperBound the upperBound of the valid range
	 * @param str the integer as string
	 * @param defValue the current value
	 * @return true as described above
	 */
	private boolean isIntInRange(int lowerBound, int upperBound, int defValue, String str) {

		// A value equal to defValue counts as out of range, so callers read true as "valid and
		// changed". Example with range 1..65535 and current 4000: "4000" gives false, " 8080 "
		// gives true after trimming, and "70000" or "abc" give false.
		if(str == null || str.length()==0) {

			return false;

		}
		int i = 0;

		try {

			i = Integer.parseInt(str.trim());

		} catch (NumberFormatException nfe) {

			return false;

		}

		if(i != defValue && i >= lowerBound && i <= upperBound) {

			return true;

		}
		return false;

	}
	
	/**
	 * returns the adminPassword
	 * 
	 * @return the adminPassword
	 */
	public byte[] getAdminPassword() {

		return adminPassword;

	}

	/**
	 * returns the bandwidth
	 * 
	 * @return the bandwidth
	 */
	public int getBandwidth() {

		return this.bandwidth;

	}

	/**
	 * returns the certifiacte file name
	 * 
	 * @return the certificate file name
	 */
	public String getCertFile() {

		return this.certFile;

	}

	/**
	 * returns the client type as int
	 * 
	 * @return the client type as int
	 */
	public int getClientType() {

		return this.clientType;

	}

	/**
	 * returns the password requester 
	 * to request a password
	 * 
	 * @return the password requester 
	 */
	public ITPPasswordRequester getPasswordRequester() {

		return this.passwordRequester;

	}

	/**
	 * returns the pkSize
	 * 
	 * @return the pkSize
	 */
	public int getPKSize() {

		return this.pkSize;

	}

	/**
	 * returns a Hashtable with printers
	 * 
	 * @return a Hashtable with printers
	 */
	public Hashtable getPrinterList() {

		return this.printers;

	}

	/**
	 * returns the server port
	 * 
	 * @return the server port
	 */
	public int getServerPort() {

		return this.serverPort;

	}

	/**
	 * returns the size in KB before reconnect
	 * @return the size before reconnect
	 */
	public int getSizeBeforeReconnectKB() {

		return this.sizeBeforeReconnectKB;

	}

	/**
	 * returns the store password
	 * 
	 * @return the store password
	 */
	public char[] getStorePass() {

		return this.storePass;

	}

	/**
	 * returns a Map with values for teh template to display the values
	 * 
	 * @return a Map with values for teh template to display the values
	 */
	public Map getTemplateMap() {

		// Keys are the ones the template reads; TPACName and TPACClass differ in case from the
		// TPACNAME and TPACCLASS keys read back.
		HashMap tmplMap = new HashMap();

		tmplMap.put("BandWidth", Integer.toString(this.bandwidth).trim());
		tmplMap.put("ClientType", Integer.toString(this.clientType).trim());
		tmplMap.put("PKSize", Integer.toString(this.pkSize).trim());
		tmplMap.put("TimeOutForPrint", Integer.toString(this.timeoutForPrint).trim());
		tmplMap.put("ServerPort", Integer.toString(this.serverPort).trim());
		tmplMap.put("CertFile", getFileName(this.certFile));
		tmplMap.put("TPACName", getStandardPrinterName());
		tmplMap.put("TPACClass", getStandardPrinterClass());
		// The key becomes "followMe_ConfigurationPortT", not the key compareAndActualizeValues
		// reads.
		tmplMap.put("followMe_ConfigurationPort"+"T", Integer.toString(this.followMeConfigurationPort).trim());
		return tmplMap;

	}
	
	/**
	 * returns the timeoutb for Print
	 * 
	 * @return timeoutb for Print
	 */
	public int getTimeoutForPrint() {

		return this.timeoutForPrint;

	}

	
	/**
	 * @param CompleteFileName the file name with path
	 * @return Only returns the fileName (without the Path)
	 */
	protected String getFileName(String CompleteFileName){
		// Cuts through the last backslash, then through the last '/', e.g. "C:\certs\a.pem" gives
		// "a.pem". A separator at index 0 is kept, so "/a.pem" stays unchanged. Null input throws
		// NullPointerException.
		String uploadedFileName = CompleteFileName;
		if (uploadedFileName.lastIndexOf("\\") > 0){
			uploadedFileName = uploadedFileName.substring(uploadedFileName.lastIndexOf("\\")+1, uploadedFileName.length());
		}
		if (uploadedFileName.lastIndexOf("/") > 0){
			uploadedFileName = uploadedFileName.substring(uploadedFileName.lastIndexOf("/")+1, uploadedFileName.length());
		}
	return uploadedFileName;
	}
	
	/**
	 * puts a printer into the printer map as new printer or overrides
	 * the old one with the same id
	 * 
	 * @param id the id
	 * @param printer the printer
	 */
	public void putPrinter(Integer id, JNamedPrinter printer) {

		// Hashtable rejects a null id or printer with NullPointerException.
		this.printers.put(id, printer);

	}
	
	/**
	 * removes a printer
	 * 
	 * @param id id of printer to remove
	 */
	public void removePrinter(Integer id) {

		this.printers.remove(id);
		

	}
	public JNamedPrinter getPrinter(Integer id) {
		return (JNamedPrinter) this.printers.get(id);
	}

	/**
	 * requests a new store password from the password requester
	 * 
	 */
	public void requestNewEncryptionPassword() {

		// Replaces the store password with whatever the requester returns.
		this.setStorePass(getPasswordRequester().requestPassword());

	}

	/**
	 * sets the adminPassword
	 * 
	 * @param pass the adminPassword as bytes
	 */
	public void setAdminPassword(byte[] pass) {

		this.adminPassword = pass;

	}

	/**
	 * sets the bandwidth
	 * 
	 * @param i the bandwidth
	 */
	public void setBandwidth(int i) {

		this.bandwidth = i;

	}

	/**
	 * sets the certifiacte file name
	 * 
	 * @param certFile the cert file name
	 */
	public void setCertFile(String certFile) {

		this.certFile = certFile;

	}

	/**
	 * sets the client type as int
	 * 
	 * @param i the client type as int
	 */
	public void setClientType(int i) {

		this.clientType = i;

	}

	/**
	 * sets the password requester to request a new password
	 * for encryption
	 * 
	 * @param passwordRequester the password requester
	 */
	public void setPasswordRequester(ITPPasswordRequester passwordRequester) {

		this.passwordRequester = passwordRequester;

	}

	/**
	 * set the pksize
	 * 
	 * @param i the pksize
	 */
	public void setPKSize(int i) {

		this.pkSize = i;

	}

	/**
	 * sets printers
	 * 
	 * @param printers the printers
	 */
	public void setPrinters(Hashtable printers) {

		this.printers = printers;

	}

	/**
	 * set the server port
	 * 
	 * @param i the server port
	 */
	public void setServerPort(int i) {

		this.serverPort = i;

	}

	/**
	 * set the sizeBeforeReconnect
	 * 
	 * @param i the size before reconnect
	 */
	public void setSizeBeforeReconnectKB(int i) {

		this.sizeBeforeReconnectKB = i;

	}

	/**
	 * sets the stored password
	 * 
	 * @param pass the password
	 */
	public void setStorePass(char[] pass) {

		this.storePass = pass;

	}

	/**
	 * sets the timout to start print after
	 * @param i the timeout
	 */
	public void setTimeoutForPrint(int i) {

		this.timeoutForPrint = i;

	}

	/**
	 * @return true if the server should run
	 */
	public boolean getRunServer() {
		return runServer;
	}

	/**
	 * @param runServer true if the server should run
	 */
	public void setRunServer(boolean runServer) {
		this.runServer = runServer;
	}

/* ------------------------------------------------------------------------ */
   	
   	/**
   	 * returns the Printer-Name of the default printer if available, otherwise it returns an Empty String
   	 * @return the name of the default printer or an empty String
   	 */
   	public String getStandardPrinterName(){
   	   // The standard printer is the entry under id 1 in the printer table.
   	   JNamedPrinter dPrinter = this.getPrinter(standardPrinterId);
   		String returnedString = "";
   		if (dPrinter != null){
   			returnedString = dPrinter.getName();
   		}
   		return returnedString;
   	}
   	
   	/**
   	 * returns the Printer-Class of the default printer if available, otherwise it returns an Empty String
   	 * @return the class of the default printer or an empty String
   	 */
   	public String getStandardPrinterClass(){
   		JNamedPrinter dPrinter = this.getPrinter(standardPrinterId);
   		String returnedString = "";
   		if (dPrinter != null){
   			returnedString = dPrinter.getPrinterclass();
   		}
   		return returnedString;
   	}
   	
   	/**
   	 * Sets the Name of the default printer; the default printer
   	 * is created with empty name and class if it doesn't exist yet.
   	 *
   	 * @param PrinterName
   	 */
   	public void setStandardPrinterName(String PrinterName){
   	   JNamedPrinter dPrinter = this.getPrinter(standardPrinterId);
   	   if (dPrinter == null){
   		   // Created with empty name and class and stored under id 1, so the getters return its
   		   // values afterwards.
   		   dPrinter = new JNamedPrinter(standardPrinterId,"","");
   	   } 
   		dPrinter.setName(PrinterName);
   		this.putPrinter(standardPrinterId,dPrinter);
   	}
   	
   
   	/**
   	 * Sets the Class of the default printer; the default printer
   	 * is created with empty name and class if it doesn't exist yet.
	 *
   	 * @param PrinterClass
   	 */    	
   	public void setStandardPrinterClass(String PrinterClass){
   		log.info("trying to set class to: "+PrinterClass);
   		JNamedPrinter dPrinter = this.getPrinter(standardPrinterId);
   		if (dPrinter == null){
   		   dPrinter = new JNamedPrinter(standardPrinterId,"","");
   		} 
   		dPrinter.setPrinterclass(PrinterClass);
   		this.putPrinter(standardPrinterId,dPrinter);
   	}

    
   	/**
   	 * Sets the Driver of the default printer. If there's no default Printer defined,
   	 * a new one is created with empty printer-name and printer-class.
   	 * 
   	 * @param PrinterDriver
   	 */   	
   	public void setStandardPrinterDriver(String PrinterDriver){
   		JNamedPrinter dPrinter = this.getPrinter(standardPrinterId);
   		if (dPrinter == null){
   		   dPrinter = new JNamedPrinter(standardPrinterId,"","");
   		} 
   		dPrinter.setDriver(PrinterDriver);
   		this.putPrinter(standardPrinterId,dPrinter);
   	}
   	
   	/**
   	 * @return the followMe configuration port
   	 */
   	public int getFollowMeConfigurationPort() {
   		return followMeConfigurationPort;
   	}

   	/**
   	 * @param foundPort, given as String
   	 */
   	public void setFollowMeConfigurationPort(String foundPort) {
   		// Null, non-numeric, out-of-range or unchanged values leave the port as it is.
   		if (isIntInRange(0,65535,this.followMeConfigurationPort,foundPort)){
   			this.followMeConfigurationPort = Integer.parseInt(foundPort.trim());
   		}
   	}
}
