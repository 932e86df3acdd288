/*
 * Declares an init step plus getters for hostname, IP address and model.
 */
package com.velbetec.cdc.www.util;

public interface IPrinterDataManager {

	public void init();

	public String getHostname();

	public String getIp();

	public String getModel();

}
