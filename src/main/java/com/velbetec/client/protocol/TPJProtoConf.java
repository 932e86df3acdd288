/*
 * Holds the settings that TPJProto and its commands read: the reconnect size, the print timeout in
 * ticks, the value for the size query, bandwidth, client type, the extended-job switch, a password
 * requester and a printer table. All numbers default to 0 and emfJobAllowed defaults to false. A
 * reconnect size or timeout of 0 turns off reconnect requests or temporary rejects in
 * CompressedPrintDataSender. The getters return the stored objects themselves rather than copies.
 */
package com.velbetec.client.protocol;

import java.util.Hashtable;

public class TPJProtoConf {

    private int sizeBeforeReconnectKB = 0;
    private int clientType;
    private int timeoutForPrint = 0;
    private int pkSize = 0;
    private int bandwidth = 0;    
    private boolean emfJobAllowed = false;
    
    private ITPPasswordRequester pwRequester = new TPBlindPasswordRequester();
    
    /**
     * Keyed by Integer id. PrinterIdListSender looks up the default printer under
     * JNamedPrinter.ID_FOR_DEFAULTPRINTER.
     */
    private Hashtable printers = new Hashtable();

    public int getBandwidth() {
        return bandwidth;
    }

    public int getClientType() {
        return clientType;
    }

    public ITPPasswordRequester getPasswordRequester() {
        return pwRequester;
    }

    /**
     * @return pkSize
     */
    public int getPKSize() {
        return pkSize;
    }

    public Hashtable getPrinterList() {
        return printers;
    }

    public int getSizeBeforeReconnectKB() {
        return sizeBeforeReconnectKB;
    }

    public int getTimeoutForPrint() {
        return timeoutForPrint;
    }

    /**
     * Hashtable throws NullPointerException for a null key or value, and an existing key is
     * replaced.
     */
    public void putPrinter(Integer key, JNamedPrinter value) {
        printers.put(key, value);
    }

    public void removePrinter(Integer key) {
        printers.remove(key);
    }

    /**
     * Asks the password requester for a new encryption password.
     * 
     * @return A new password
     */
    public char[] requestNewEncryptionPassword() {
        // Uses whichever requester is set when the call is made.
        return getPasswordRequester().requestPassword();
    }    
    
    public void setBandwidth(int newBandwidth) {
        bandwidth = newBandwidth;
    }

    public void setClientType(int ctype) {
        clientType = ctype;
    }

    public void setPasswordRequester(ITPPasswordRequester requester) {
        this.pwRequester = requester;
    }

    public void setPKSize(int i) {
        pkSize = i;
    }

    /**
     * Replaces the whole table, so later list replies read the new Hashtable.
     */
    public void setPrinters(Hashtable hashtable) {
        printers = hashtable;
    }

    public void setSizeBeforeReconnectKB(int i) {
        sizeBeforeReconnectKB = i;
    }

    public void setTimeoutForPrint(int i) {
        timeoutForPrint = i;
    }

	public boolean isEmfJobAllowed() {
		return emfJobAllowed;
	}
	
	public void setEmfJobAllowed(boolean isEmfJobAllowed) {
		this.emfJobAllowed = isEmfJobAllowed;
	}
}
