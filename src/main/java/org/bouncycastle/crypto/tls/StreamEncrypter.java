/*
 * Runs the client half of a TLS 1.0 handshake with RSA key exchange on top of the record layer
 * inherited from TlsProtocolHandler. connect sends ClientHello and then keeps reading records.
 * Handshake bytes are parsed in processHandshake and ChangeCipherSpec bytes in
 * processChangeCipherSpec, and each step is checked against connection_state, which moves from
 * CS_CLIENT_HELLO_SEND through the server messages to CS_DONE. ServerHelloDone triggers the whole
 * client flight at once, which derives the master secret and switches outgoing records to the
 * chosen suite. The server's ChangeCipherSpec switches incoming records, and the server Finished
 * is then checked against the master secret and the handshake hash.
 */
package org.bouncycastle.crypto.tls;

import com.velbetec.util.pkcs12.ITPBCKeyStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * The client side of a TLS 1.0 handshake over a pair of streams, with RSA key exchange. When the
 * server asks for a client certificate, the chain of the key store is sent and a CertificateVerify
 * signs the hash of the handshake messages so far with the key store's private key.
 * <p>
 * After {@link #connect(CertificateVerifyer)} the streams of {@link #getTlsInputStream()} and
 * {@link #getTlsOuputStream()} carry the encrypted application data.
 */
public class StreamEncrypter
    extends TlsProtocolHandler
{
    /**
     * TLS handshake message type codes; processHandshake rejects any type not handled, such as
     * ServerKeyExchange (12), with unexpected_message.
     */
    private static final short HP_CLIENT_HELLO = 1;
    private static final short HP_SERVER_HELLO = 2;
    private static final short HP_CERTIFICATE = 11;
    private static final short HP_CERTIFICATE_REQUEST = 13;
    private static final short HP_SERVER_HELLO_DONE = 14;
    private static final short HP_CERTIFICATE_VERIFY = 15;
    private static final short HP_CLIENT_KEY_EXCHANGE = 16;
    private static final short HP_FINISHED = 20;

    /**
     * Progress held in connection_state: each handler accepts its message only in the state that
     * the previous step sets, and connect returns once CS_DONE is reached.
     */
    private static final short CS_CLIENT_HELLO_SEND = 1;
    private static final short CS_SERVER_HELLO_RECEIVED = 2;
    private static final short CS_SERVER_CERTIFICATE_RECEIVED = 3;
    private static final short CS_CERTIFICATE_REQUEST_RECEIVED = 4;
    private static final short CS_CLIENT_FINISHED_SEND = 5;
    private static final short CS_SERVER_CHANGE_CIPHER_SPEC_RECEIVED = 6;
    private static final short CS_DONE = 7;

    private Log log = LogFactory.getLog(getClass());

    /**
     * Read only when the server sends a CertificateRequest, so both must be set before connect
     * whenever a client certificate may be asked for.
     */
    private ITPBCKeyStore keystore = null;
    private char[] keypass = null;

    private SecureRandom random = new SecureRandom();
    private CertificateVerifyer verifyer;
    /**
     * Set by processServerCertificate and read by sendClientFlight to encrypt the premaster
     * secret.
     */
    private RSAKeyParameters serverRsaKey;
    private byte[] clientRandom;
    private byte[] serverRandom;
    /**
     * Master secret, derived in sendClientFlight and used again in processServerFinished to check
     * the server's verify data.
     */
    private byte[] ms;
    private TlsCipherSuite choosenCipherSuite;
    /**
     * Set by a CertificateRequest; makes sendClientFlight add the Certificate and
     * CertificateVerify messages.
     */
    private boolean certificateRequested = false;
    private short connection_state;

    public StreamEncrypter(InputStream is, OutputStream os)
    {
        super(is, os);
    }

    /**
     * The key store whose certificate and key authenticate this client.
     */
    public void setKeystore(ITPBCKeyStore keystore)
    {
        this.keystore = keystore;
    }

    /**
     * The password of the key store's private key.
     */
    public void setKeypass(char[] keypass)
    {
        this.keypass = keypass;
    }

    /**
     * Runs the handshake; returns once the server's Finished message has been verified.
     *
     * @param verifyer decides whether the server's certificate chain is accepted
     * @throws IOException if the handshake fails; an alert has then been sent
     */
    public void connect(CertificateVerifyer verifyer)
        throws IOException
    {
        this.verifyer = verifyer;

        // Kept for the master secret and key derivation, where these 32 bytes come before the
        // server's 32.
        clientRandom = new byte[32];
        random.nextBytes(clientRandom);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        TlsUtils.writeVersion(os);
        os.write(clientRandom);
        // no session id
        TlsUtils.writeUint8((short)0, os);
        TlsCipherSuiteManager.writeCipherSuites(os);
        // only the null compression
        TlsUtils.writeUint8((short)1, os);
        TlsUtils.writeUint8((short)0, os);

        writeHandshakeMessage(HP_CLIENT_HELLO, os.toByteArray());
        // Pushes ClientHello out so that the server can answer before the first read.
        rs.flush();
        connection_state = CS_CLIENT_HELLO_SEND;
        log.info("client hello sent");

        // The loop ends only when processHandshake sets CS_DONE after checking the server
        // Finished.
        while (connection_state != CS_DONE)
        {
            rs.readData();
        }
        log.info("handshake finished");
    }

    /**
     * Writes a handshake message: type, uint24 length, body.
     */
    private void writeHandshakeMessage(short type, byte[] body)
        throws IOException
    {
        // A 4-byte header: the type at 0 and the body length as 3 bytes at 1 to 3; a 12-byte
        // Finished body gives a 16-byte message starting 20, 0, 0, 12.
        byte[] message = new byte[4 + body.length];
        TlsUtils.writeUint8(type, message, 0);
        TlsUtils.writeUint24(body.length, message, 1);
        System.arraycopy(body, 0, message, 4, body.length);
        rs.writeRecord(RL_HANDSHAKE, message, 0, message.length);
    }

    protected void processHandshake()
        throws IOException
    {
        // Records may carry several messages or only part of one, so each pass peeks at a 4-byte
        // header before removing anything.
        while (handshakeQueue.size() >= 4)
        {
            byte[] beginning = new byte[4];
            handshakeQueue.read(beginning, 0, 4, 0);
            ByteArrayInputStream bis = new ByteArrayInputStream(beginning);
            short type = TlsUtils.readUint8(bis);
            int len = TlsUtils.readUint24(bis);

            // For example, 34 queued bytes with a header announcing 40 need 44, so the method
            // returns and leaves the queue intact until more records arrive.
            if (handshakeQueue.size() < len + 4)
            {
                // wait for the rest of the message
                return;
            }
            byte[] buf = new byte[len];
            handshakeQueue.read(buf, 0, len, 4);
            // The message leaves the queue only after its body has been copied from offset 4, past
            // the header.
            handshakeQueue.removeData(len + 4);

            // The hashes of RecordSignStream, which hide those of RecordStream, take the messages
            // received; those sent are added when written.
            if (type != HP_FINISHED)
            {
                // The server Finished stays out of all three hashes, because its verify data is
                // computed over the messages before it.
                rs.handshakeHash.update(beginning, 0, 4);
                rs.handshakeHash.update(buf, 0, len);
                rs.pendingHandshakeHash.update(beginning, 0, 4);
                rs.pendingHandshakeHash.update(buf, 0, len);
                rs.certificateVerifyHash.update(beginning, 0, 4);
                rs.certificateVerifyHash.update(buf, 0, len);
            }

            ByteArrayInputStream is = new ByteArrayInputStream(buf);
            switch (type)
            {
                case HP_SERVER_HELLO:
                    processServerHello(is);
                    break;
                case HP_CERTIFICATE:
                    processServerCertificate(is);
                    break;
                case HP_CERTIFICATE_REQUEST:
                    // A CertificateRequest is taken only right after the server Certificate; with
                    // RSA key exchange no ServerKeyExchange comes between them.
                    if (connection_state != CS_SERVER_CERTIFICATE_RECEIVED)
                    {
                        this.failWithError(AL_fatal, AP_unexpected_message);
                    }
                    // The certificate types and authorities asked for are not checked: the key
                    // store holds a single RSA certificate.
                    certificateRequested = true;
                    connection_state = CS_CERTIFICATE_REQUEST_RECEIVED;
                    break;
                case HP_SERVER_HELLO_DONE:
                    // ServerHelloDone must have an empty body and follow either the Certificate or
                    // the CertificateRequest.
                    if ((connection_state != CS_SERVER_CERTIFICATE_RECEIVED
                        && connection_state != CS_CERTIFICATE_REQUEST_RECEIVED) || len != 0)
                    {
                        this.failWithError(AL_fatal, AP_unexpected_message);
                    }
                    // The whole client flight is sent here, so the state becomes
                    // CS_CLIENT_FINISHED_SEND only after the client Finished has been flushed.
                    sendClientFlight();
                    connection_state = CS_CLIENT_FINISHED_SEND;
                    break;
                case HP_FINISHED:
                    // len is passed on so that the body can be checked to be exactly the 12 verify
                    // bytes.
                    processServerFinished(is, len);
                    connection_state = CS_DONE;
                    break;
                default:
                    this.failWithError(AL_fatal, AP_unexpected_message);
            }
        }
    }

    private void processServerHello(InputStream is)
        throws IOException
    {
        if (connection_state != CS_CLIENT_HELLO_SEND)
        {
            this.failWithError(AL_fatal, AP_unexpected_message);
        }
        TlsUtils.checkVersion(is, this);
        serverRandom = new byte[32];
        TlsUtils.readFully(serverRandom, is);
        // The first byte gives the session id length; the id is read only to move past it and is
        // not kept.
        byte[] sessionId = new byte[TlsUtils.readUint8(is)];
        TlsUtils.readFully(sessionId, is);

        // Unknown suites fail the connection with handshake_failure.
        choosenCipherSuite = TlsCipherSuiteManager.getCipherSuite(TlsUtils.readUint16(is), this);
        if (choosenCipherSuite.getKeyExchangeAlgorithm() != TlsCipherSuite.KE_RSA)
        {
            // only the RSA key exchange is supported
            this.failWithError(AL_fatal, AP_handshake_failure);
        }
        // The compression method must be 0, the only one the ClientHello offered.
        if (TlsUtils.readUint8(is) != 0)
        {
            this.failWithError(AL_fatal, AP_illegal_parameter);
        }
        connection_state = CS_SERVER_HELLO_RECEIVED;
    }

    private void processServerCertificate(InputStream is)
        throws IOException
    {
        if (connection_state != CS_SERVER_HELLO_RECEIVED)
        {
            this.failWithError(AL_fatal, AP_unexpected_message);
        }
        // The whole chain goes to the verifyer, and certs[0] is then taken as the server's own
        // certificate.
        X509CertificateStructure[] certs = Certificate.parse(is).getCerts();
        if (certs.length == 0 || !verifyer.isValid(certs))
        {
            this.failWithError(AL_fatal, AP_bad_certificate);
        }
        try
        {
            // A key that is not an RSA sequence makes the cast or the parsing throw a
            // RuntimeException, which is caught below.
            RSAPublicKeyStructure rsaKey = new RSAPublicKeyStructure(
                (ASN1Sequence)certs[0].getSubjectPublicKeyInfo().getPublicKey());
            serverRsaKey = new RSAKeyParameters(false, rsaKey.getModulus(), rsaKey.getPublicExponent());
        }
        catch (RuntimeException e)
        {
            // not an RSA key
            this.failWithError(AL_fatal, AP_unsupported_certificate);
        }
        connection_state = CS_SERVER_CERTIFICATE_RECEIVED;
    }

    /**
     * Sends Certificate (if requested), ClientKeyExchange, CertificateVerify (if requested),
     * ChangeCipherSpec and Finished.
     */
    private void sendClientFlight()
        throws IOException
    {
        if (certificateRequested)
        {
            // The body is the encoded chain exactly as the key store returns it.
            writeHandshakeMessage(HP_CERTIFICATE, keystore.getCertificateChainEncoded());
        }

        // The premaster secret: client version and 46 random bytes, encrypted for the server.
        byte[] pms = new byte[48];
        random.nextBytes(pms);
        // Bytes 3 and 1 are the TLS 1.0 version, with which the premaster secret must begin; the
        // other 46 bytes stay random.
        pms[0] = 3;
        pms[1] = 1;
        PKCS1Encoding encoding = new PKCS1Encoding(new RSABlindedEngine());
        encoding.init(true, new ParametersWithRandom(serverRsaKey, random));
        byte[] encrypted = processBlock(encoding, pms);
        // The body is a uint16 length followed by the ciphertext; a 2048-bit server key gives 256
        // bytes, so cke is 258 bytes starting 1, 0.
        byte[] cke = new byte[2 + encrypted.length];
        TlsUtils.writeUint16(encrypted.length, cke, 0);
        System.arraycopy(encrypted, 0, cke, 2, encrypted.length);
        writeHandshakeMessage(HP_CLIENT_KEY_EXCHANGE, cke);

        if (certificateRequested)
        {
            // MD5 and SHA-1 of all handshake messages so far, signed with PKCS#1 block type 1
            byte[] hash = new byte[36];
            // Finalized before CertificateVerify is written, so the hash covers every message up
            // to ClientKeyExchange; its 36 bytes are 16 of MD5 followed by 20 of SHA-1.
            rs.certificateVerifyHash.doFinal(hash, 0);
            RSAPrivateKeyStructure k = keystore.getKey(null, keypass);
            PKCS1Encoding signer = new PKCS1Encoding(new RSABlindedEngine());
            signer.init(true, new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(),
                k.getPrivateExponent(), k.getPrime1(), k.getPrime2(), k.getExponent1(),
                k.getExponent2(), k.getCoefficient()));
            byte[] signature = processBlock(signer, hash);
            byte[] cv = new byte[2 + signature.length];
            TlsUtils.writeUint16(signature.length, cv, 0);
            System.arraycopy(signature, 0, cv, 2, signature.length);
            writeHandshakeMessage(HP_CERTIFICATE_VERIFY, cv);
        }

        // Written before writeCipherSuite is set, so ChangeCipherSpec goes out under the old state
        // and only the Finished that follows uses the new suite.
        rs.writeRecord(RL_CHANGE_CIPHER_SPEC, new byte[]{ 1 }, 0, 1);

        ms = new byte[48];
        byte[] randoms = new byte[64];
        // The seed is the client random followed by the server random, 64 bytes in all.
        System.arraycopy(clientRandom, 0, randoms, 0, 32);
        System.arraycopy(serverRandom, 0, randoms, 32, 32);
        TlsUtils.PRF(pms, TlsUtils.toByteArray("master secret"), randoms, ms);
        choosenCipherSuite.init(ms, clientRandom, serverRandom);
        rs.writeCipherSuite = choosenCipherSuite;

        byte[] md5andsha1 = new byte[36];
        // handshakeHash is closed before the client Finished is written, so the client's verify
        // data covers every message before it.
        rs.handshakeHash.doFinal(md5andsha1, 0);
        byte[] verifyData = new byte[12];
        TlsUtils.PRF(ms, TlsUtils.toByteArray("client finished"), md5andsha1, verifyData);
        writeHandshakeMessage(HP_FINISHED, verifyData);
        rs.flush();
    }

    private byte[] processBlock(PKCS1Encoding encoding, byte[] in)
        throws IOException
    {
        try
        {
            return encoding.processBlock(in, 0, in.length);
        }
        catch (InvalidCipherTextException e)
        {
            // An encoding error is reported to the server as an internal_error alert.
            this.failWithError(AL_fatal, AP_internal_error);
            return null;
        }
    }

    private void processServerFinished(InputStream is, int len)
        throws IOException
    {
        if (connection_state != CS_SERVER_CHANGE_CIPHER_SPEC_RECEIVED || len != 12)
        {
            this.failWithError(AL_fatal, AP_unexpected_message);
        }
        byte[] receivedVerifyData = new byte[12];
        TlsUtils.readFully(receivedVerifyData, is);

        byte[] md5andsha1 = new byte[36];
        // Unlike handshakeHash, this hash was still open when the client Finished was written, so
        // it also covers that message, as the server's verify data requires.
        rs.pendingHandshakeHash.doFinal(md5andsha1, 0);
        byte[] verifyData = new byte[12];
        TlsUtils.PRF(ms, TlsUtils.toByteArray("server finished"), md5andsha1, verifyData);
        // Any one of the 12 bytes differing fails the handshake with handshake_failure.
        for (int i = 0; i < 12; i++)
        {
            if (verifyData[i] != receivedVerifyData[i])
            {
                this.failWithError(AL_fatal, AP_handshake_failure);
            }
        }
    }

    protected void processChangeCipherSpec()
        throws IOException
    {
        // Each queued byte is taken as its own ChangeCipherSpec message; it must have the value 1
        // and may only come after the client flight.
        while (changeCipherSpecQueue.size() > 0)
        {
            byte[] b = new byte[1];
            changeCipherSpecQueue.read(b, 0, 1, 0);
            changeCipherSpecQueue.removeData(1);
            if (b[0] != 1 || connection_state != CS_CLIENT_FINISHED_SEND)
            {
                this.failWithError(AL_fatal, AP_unexpected_message);
            }
            // The suite set up in sendClientFlight now also decrypts incoming records, so the
            // server Finished that follows is read under the new keys.
            rs.readCipherSuite = rs.writeCipherSuite;
            connection_state = CS_SERVER_CHANGE_CIPHER_SPEC_RECEIVED;
        }
    }
}
