/*
 * Collects the local host's IP address and host name, plus the printer model name read over SNMP
 * through SnmpUtility, and serves them through the getters. init must run first; until then, and
 * after any lookup that throws, the getters return empty strings.
 */
package com.velbetec.ricoh.snmpdata;

import com.velbetec.cdc.www.util.IPrinterDataManager;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RicohPrinterDataManager implements IPrinterDataManager {
	
	private String ipAddress = "";
	private String model = "";
	private String hostname = "";
	
	private Log logger = LogFactory.getLog(this.getClass());
	
	private void loadHostInfo() throws UnknownHostException{
		
		InetAddress addr = InetAddress.getLocalHost();

        ipAddress = addr.getHostAddress();
        hostname = addr.getHostName();

        if(ipAddress == null){
        	ipAddress = "";
        }

        if(hostname == null){
        	hostname = "";
        }
	}
	
	private void loadModelName() throws SocketException{
		
		SnmpUtility su = new SnmpUtility();
		model = su.getModelName();
		// An SNMP reply that gives no model text becomes "Unknown", but an exception skips this
		// and leaves the empty default.
		if(model == null || model.length() <1){
			model = "Unknown";
		}
	}
	
	/**
	 * Each lookup has its own try, so a logged host failure still lets the model lookup run.
	 */
	public void init(){
		
		try {
			loadHostInfo();
		} catch (UnknownHostException e1) {
			logger.error(e1);
		}

		try {
			loadModelName();
		} catch (SocketException e) {
			logger.error(e);
		}

	}

	public String getHostname() {
		return hostname;
	}

	public String getIp() {
		return ipAddress;
	}

	public String getModel() {
		return model;
	}

}
