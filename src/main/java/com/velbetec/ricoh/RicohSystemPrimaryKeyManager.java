package com.velbetec.ricoh;

import com.velbetec.cdc.encryption.ISystemPrimaryKeyManager;
import com.velbetec.ricoh.snmpdata.SnmpUtility;

import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The key of this device is the printer's serial number, read over SNMP once per instance;
 * it is empty when the serial number cannot be read.
 */
public class RicohSystemPrimaryKeyManager implements ISystemPrimaryKeyManager {

	private Log logger = LogFactory.getLog(this.getClass());

	private byte[] key = null;

	public byte[] getSystemPrimaryKey() {
		if(key == null){
			String serial = "";
			try {
				serial = new SnmpUtility().getSerialNumber();
			} catch (SocketException e) {
				logger.error(e);
			}
			key = serial.getBytes();
		}
		return key;
	}

}
