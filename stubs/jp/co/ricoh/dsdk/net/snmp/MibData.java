/*
 * Stand-in for the printer platform's SNMP client (device SDK library jp.co.ricoh.dsdk.net.snmp):
 * one OID with its value, wrapping an SNMP4J variable binding.
 */
package jp.co.ricoh.dsdk.net.snmp;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class MibData {

	private VariableBinding binding;

	/**
	 * @param oid the dotted OID to ask for
	 */
	public MibData(String oid) {
		this(new VariableBinding(new OID(oid)));
	}

	MibData(VariableBinding binding) {
		this.binding = binding;
	}

	/**
	 * @return the OID; its toString() is the dotted form
	 */
	public OID getObjectId() {
		return binding.getOid();
	}

	public MibValue getValue() {
		return new MibValue(binding.getVariable());
	}

	VariableBinding getVariableBinding() {
		return binding;
	}
}
