package com.velbetec.ricoh.snmpdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velbetec.ricoh.RicohSystemPrimaryKeyManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import standin.snmp.SnmpAgentStandIn;

/**
 * SnmpUtility against the printer's SNMP agent stand-in on 127.0.0.1:161 (the agent port SnmpUtility
 * uses; the tests run as root).
 */
public class SnmpUtilityTest {

	private SnmpAgentStandIn agent;

	private void startAgent() throws Exception {
		agent = SnmpAgentStandIn.start(SnmpAgentStandIn.DEFAULT_PORT, new File(getClass().getResource("/snmp/values.txt").toURI()));
	}

	@After
	public void stopAgent() throws Exception {
		if (agent != null) {
			agent.close();
		}
	}

	/** Model, serial, colour and toner names read from the agent; the name walk stops at the next column. */
	@Test(timeout = 20000)
	public void readsPrinterData() throws Exception {
		startAgent();
		SnmpUtility su = new SnmpUtility();
		assertEquals("Test Model 7", su.getModelName());
		assertEquals("SN-4711", su.getSerialNumber());
		assertEquals(1, su.getColor());
		assertArrayEquals(new String[] { "Black", "Cyan" }, su.getTonerName());
	}

	/** Toner levels walk to the end of the agent's values; 253 reads as -3, 156 as -100, other values stay. */
	@Test(timeout = 20000)
	public void mapsTonerLevels() throws Exception {
		startAgent();
		assertArrayEquals(new int[] { 80, -3, -100, 200 }, new SnmpUtility().getTonerLevel());
	}

	/** The configuration key is the serial number, read once per instance. */
	@Test(timeout = 20000)
	public void keyIsSerialReadOnce() throws Exception {
		startAgent();
		RicohSystemPrimaryKeyManager keyMan = new RicohSystemPrimaryKeyManager();
		assertEquals("SN-4711", new String(keyMan.getSystemPrimaryKey()));
		agent.close();
		agent = null;
		assertEquals("SN-4711", new String(keyMan.getSystemPrimaryKey()));
	}

	/** No agent: the model is "Unknown" and the key is empty. */
	@Test(timeout = 20000)
	public void noAgent() throws Exception {
		RicohPrinterDataManager data = new RicohPrinterDataManager();
		data.init();
		assertEquals("Unknown", data.getModel());
		assertEquals(0, new RicohSystemPrimaryKeyManager().getSystemPrimaryKey().length);
	}
}
