/*
 * Stand-in for the printer's SNMP agent (part of the device): answers SNMP GET and GETNEXT
 * (v1 and v2c, any community) on a UDP port of 127.0.0.1 from a small values file, using SNMP4J.
 * Values file: one "OID TYPE VALUE" a line, TYPE s (OCTET STRING) or i (INTEGER); # starts a comment.
 */
package standin.snmp;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgentStandIn implements CommandResponder, Closeable {

    public static final int DEFAULT_PORT = 161;
    public static final String DEFAULT_VALUES = "stubs/standin/snmp/values.txt";

    private final TreeMap<OID, Variable> values;
    private final Snmp snmp;

    private SnmpAgentStandIn(TreeMap<OID, Variable> values, int port) throws IOException {
        this.values = values;
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(
                new UdpAddress(InetAddress.getLoopbackAddress(), port)));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    /** Starts answering on UDP port of 127.0.0.1 in the background; close() stops it. */
    public static SnmpAgentStandIn start(int port, File valuesFile) throws IOException {
        return new SnmpAgentStandIn(readValues(valuesFile), port);
    }

    /** args: [port (161)] [values file (stubs/standin/snmp/values.txt)] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = new File(args.length > 1 ? args[1] : DEFAULT_VALUES);
        start(port, file);
        System.out.println("SNMP agent stand-in on 127.0.0.1:" + port + "/udp, values from " + file);
        Thread.currentThread().join();
    }

    static TreeMap<OID, Variable> readValues(File file) throws IOException {
        TreeMap<OID, Variable> map = new TreeMap<OID, Variable>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            String text = parts.length > 2 ? parts[2] : "";
            map.put(new OID(parts[0]), parts[1].equals("i")
                    ? new Integer32(Integer.parseInt(text)) : new OctetString(text));
        }
        return map;
    }

    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        // Any request other than GET or GETNEXT, such as GETBULK or SET, is dropped with no reply,
        // so the manager only sees a timeout. An SNMPv2c agent that follows the protocol answers
        // GETBULK and replies to SET, with an error status if the set is refused.
        if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT)) {
            return;
        }
        boolean v1 = event.getMessageProcessingModel() == org.snmp4j.mp.MessageProcessingModel.MPv1;
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            Map.Entry<OID, Variable> entry = request.getType() == PDU.GET
                    ? (values.containsKey(vb.getOid()) ? values.floorEntry(vb.getOid()) : null)
                    : values.higherEntry(vb.getOid());
            if (entry != null) {
                response.set(i, new VariableBinding(entry.getKey(), entry.getValue()));
            } else if (v1) {
                // SNMPv1 has no exception values: the whole request fails with noSuchName
                response = (PDU) request.clone();
                response.setType(PDU.RESPONSE);
                response.setErrorStatus(SnmpConstants.SNMP_ERROR_NO_SUCH_NAME);
                response.setErrorIndex(i + 1);
                break;
            } else {
                vb.setVariable(request.getType() == PDU.GET ? Null.noSuchObject : Null.endOfMibView);
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.err.println("SNMP agent stand-in: " + e);
        }
        event.setProcessed(true);
    }

    public void close() throws IOException {
        snmp.close();
    }
}
