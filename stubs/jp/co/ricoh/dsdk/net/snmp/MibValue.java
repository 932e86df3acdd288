/*
 * Stand-in for the printer platform's SNMP client (device SDK library jp.co.ricoh.dsdk.net.snmp):
 * the value of an OID, wrapping an SNMP4J variable.
 */
package jp.co.ricoh.dsdk.net.snmp;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class MibValue {

	private Variable variable;

	MibValue(Variable variable) {
		this.variable = variable;
	}

	/**
	 * @return the text of an OCTET STRING, or the printed form of any other value
	 */
	public String getStringValue() {
		if (variable instanceof OctetString) {
			return new String(((OctetString) variable).getValue());
		}
		return variable.toString();
	}

	/**
	 * @return the value of an INTEGER, Counter, Gauge or TimeTicks
	 */
	public int getIntValue() {
		return variable.toInt();
	}
}
