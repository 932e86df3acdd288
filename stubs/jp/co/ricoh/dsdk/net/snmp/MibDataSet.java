/*
 * Stand-in for the printer platform's SNMP client (device SDK library jp.co.ricoh.dsdk.net.snmp):
 * the OIDs of a request or the values of an answer.
 */
package jp.co.ricoh.dsdk.net.snmp;

import java.util.Vector;

public class MibDataSet {

	private Vector<MibData> mibData = new Vector<MibData>();

	public void add(MibData data) {
		mibData.add(data);
	}

	public MibData getMibData(int index) {
		return mibData.get(index);
	}

	int size() {
		return mibData.size();
	}
}
