package org.bouncycastle.crypto.tls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.velbetec.client.security.bouncy.TPSSLBouncySocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Rules the encrypted session rests on: the record framing of RecordSignStream, the TLS 1.0 PRF,
 * and the client's alert on a bad server message, with the failed handshake reported to its caller.
 */
public class TlsRulesTest {

    @Rule
    public Timeout timeout = Timeout.seconds(10);

    @Test
    public void applicationRecordsEndInFiveZeroBytesAndZeroBytesBeforeRecordsAreSkipped() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] in = { 0, 0, 0, 23, 3, 1, 0, 2, 'h', 'i' };
        StreamEncrypter se = new StreamEncrypter(new ByteArrayInputStream(in), out);

        se.getTlsOuputStream().write("abc".getBytes());
        assertArrayEquals(new byte[] { 23, 3, 1, 0, 3, 'a', 'b', 'c', 0, 0, 0, 0, 0 }, out.toByteArray());

        byte[] buf = new byte[10];
        assertEquals(2, se.getTlsInputStream().read(buf));
        assertEquals("hi", new String(buf, 0, 2));
    }

    @Test
    public void prfGivesTheTls10TestVector() {
        byte[] secret = new byte[48];
        Arrays.fill(secret, (byte) 0xab);
        byte[] seed = new byte[64];
        Arrays.fill(seed, (byte) 0xcd);
        byte[] out = new byte[104];
        TlsUtils.PRF(secret, TlsUtils.toByteArray("PRF Testvector"), seed, out);
        StringBuilder hex = new StringBuilder();
        for (byte b : out) {
            hex.append(String.format("%02x", b));
        }
        assertEquals("d3d4d1e349b5d515044666d51de32bab258cb521b6b053463e354832fd976754"
            + "443bcf9a296519bc289abcbc1187e4ebd31e602353776c408aafb74cbc85eff6"
            + "9255f9788faa184cbb957a9819d84a5d7eb006eb459d3ae8de9810454b8b2d8f"
            + "1afbc655a8c9a013", hex.toString());
    }

    @Test
    public void badServerMessageFailsTheHandshakeWithAFatalAlert() {
        // a ServerHello of SSL 3.0: protocol_version (70)
        byte[] hello = new byte[47];
        byte[] head = { 22, 3, 1, 0, 42, 2, 0, 0, 38, 3, 0 };
        System.arraycopy(head, 0, hello, 0, head.length);
        hello[44] = 0x2f;
        assertEquals(70, alertAfterClientHello(hello));

        // ServerHelloDone before any ServerHello: unexpected_message (10)
        assertEquals(10, alertAfterClientHello(new byte[] { 22, 3, 1, 0, 4, 14, 0, 0, 0 }));
    }

    /**
     * runs the handshake against the server's records as the listener's TLS socket starts it;
     * returns the fatal alert the client sent
     */
    private static int alertAfterClientHello(byte[] serverRecords) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamEncrypter se = new StreamEncrypter(new ByteArrayInputStream(serverRecords), out);
        try {
            new TPSSLBouncySocket(se).startHandshake();
            fail("handshake succeeded");
        } catch (IOException expected) {
            // the handshake fails, and the caller is told
        }
        byte[] sent = out.toByteArray();
        // the ClientHello record, then the alert record and nothing else
        assertArrayEquals(new byte[] { 22, 3, 1 }, Arrays.copyOf(sent, 3));
        assertEquals(1, sent[5]);
        int alert = 5 + ((sent[3] & 0xff) << 8 | (sent[4] & 0xff));
        assertArrayEquals(new byte[] { 21, 3, 1, 0, 2, 2 }, Arrays.copyOfRange(sent, alert, alert + 6));
        assertEquals(alert + 7, sent.length);
        return sent[alert + 6];
    }
}
