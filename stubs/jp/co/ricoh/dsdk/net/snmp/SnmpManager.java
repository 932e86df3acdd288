/*
 * Stand-in for the printer platform's SNMP client (device SDK library jp.co.ricoh.dsdk.net.snmp,
 * served by no registry): only the members SnmpUtility calls. Requests are real SNMPv1 GET and
 * GETNEXT messages sent with SNMP4J.
 */
package jp.co.ricoh.dsdk.net.snmp;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends SNMPv1 requests to the agent at one IP address from a bound local UDP port.
 */
public class SnmpManager {

	private String ipAddress;
	private String community;
	private int bufferSize;
	private int timeout;
	private Snmp snmp;

	/**
	 * @param ipAddress the agent's address
	 * @param community the SNMP community
	 * @param bufferSize the largest message sent or received, in bytes
	 * @param timeout how long a request waits for its answer, in tenths of a second
	 */
	public SnmpManager(String ipAddress, String community, int bufferSize, int timeout) {
		this.ipAddress = ipAddress;
		this.community = community;
		this.bufferSize = bufferSize;
		this.timeout = timeout;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Binds the local UDP port the requests are sent from and the answers come to.
	 */
	public void bind(int localPort) throws IOException {
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(localPort));
		transport.setMaxInboundMessageSize(bufferSize);
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		snmp = new Snmp(dispatcher, transport);
		snmp.listen();
	}

	/**
	 * @return the answer, or null when none came in time
	 */
	public SnmpPacket get(MibDataSet mibDataSet, int agentPort) throws IOException {
		return send(PDU.GET, mibDataSet, agentPort);
	}

	/**
	 * @return the answer, or null when none came in time
	 */
	public SnmpPacket getNext(MibDataSet mibDataSet, int agentPort) throws IOException {
		return send(PDU.GETNEXT, mibDataSet, agentPort);
	}

	private SnmpPacket send(int type, MibDataSet mibDataSet, int agentPort) throws IOException {
		CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(
				new UdpAddress(InetAddress.getByName(ipAddress), agentPort), new OctetString(community));
		target.setVersion(SnmpConstants.version1);
		target.setMaxSizeRequestPDU(bufferSize);
		target.setTimeout(timeout * 100L);
		target.setRetries(0);
		PDU pdu = new PDUv1();
		pdu.setType(type);
		for (int i = 0; i < mibDataSet.size(); i++) {
			pdu.add(mibDataSet.getMibData(i).getVariableBinding());
		}
		PDU response = snmp.send(pdu, target).getResponse();
		return response == null ? null : new SnmpPacket(response);
	}

	/**
	 * Frees the local port; nothing happens when it is not bound.
	 */
	public void close() {
		if (snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
				// the port is given up either way
			}
			snmp = null;
		}
	}
}
