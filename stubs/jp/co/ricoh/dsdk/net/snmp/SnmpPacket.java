/*
 * Stand-in for the printer platform's SNMP client (device SDK library jp.co.ricoh.dsdk.net.snmp):
 * an SNMP answer, wrapping an SNMP4J PDU.
 */
package jp.co.ricoh.dsdk.net.snmp;

import org.snmp4j.PDU;

public class SnmpPacket {

	private PDU pdu;

	SnmpPacket(PDU pdu) {
		this.pdu = pdu;
	}

	/**
	 * @return 0 when the agent answered every OID, else the SNMP error status
	 */
	public int getErrorStatus() {
		return pdu.getErrorStatus();
	}

	public int getErrorIndex() {
		return pdu.getErrorIndex();
	}

	public MibDataSet getMibDataSet() {
		MibDataSet mibDataSet = new MibDataSet();
		for (int i = 0; i < pdu.size(); i++) {
			mibDataSet.add(new MibData(pdu.get(i)));
		}
		return mibDataSet;
	}
}
