package com.velbetec.cdc.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.velbetec.ricoh.util.TPRICOHSecurityCallbackFactory;
import com.velbetec.util.pkcs12.PKCS12RSASingleROStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.junit.Test;

/**
 * The client certificate store: the check the ENCRYPTION page runs before storing an upload, and
 * what the TLS client takes from the store.
 */
public class CertificateStoreTest {

    /** the client store of the print-server stand-in: legacy PBE (3DES) */
    private static final File STORE = new File("stubs/standin/printserver/client.p12");

    private static final char[] PASS = "printer".toCharArray();

    private final ISecurityManagerFactory factory = new TPRICOHSecurityCallbackFactory();

    private int check(byte[] store, char[] password) {
        return factory.checkCertificateStore(new ByteArrayInputStream(store), password);
    }

    @Test
    public void storeIsCheckedForSizeFormatAndPassword() throws Exception {
        byte[] store = Files.readAllBytes(STORE.toPath());
        assertEquals(ISecurityManagerFactory.CERTIFICATE_OK, check(store, PASS));
        assertEquals(ISecurityManagerFactory.CERTIFICATE_IOEX, check(store, "wrong".toCharArray()));
        assertEquals(ISecurityManagerFactory.CERTIFICATE_IOEX, check("no store".getBytes(), PASS));
        // a byte of the encrypted private key altered: the store's mac no longer matches
        byte[] altered = store.clone();
        altered[altered.length - 600] ^= 1;
        assertEquals(ISecurityManagerFactory.CERTIFICATE_IOEX, check(altered, PASS));
        assertEquals(ISecurityManagerFactory.CERTIFICATE_TOOLARGE, check(new byte[factory.getMaxLength() + 1], PASS));
    }

    @Test
    public void storeWithTodaysDefaultEncryptionIsRefused() throws Exception {
        // the JDK stores PKCS#12 with PBES2/AES, which the store does not know
        KeyStore legacy = KeyStore.getInstance("PKCS12");
        legacy.load(Files.newInputStream(STORE.toPath()), PASS);
        KeyStore jdk = KeyStore.getInstance("PKCS12");
        jdk.load(null, null);
        jdk.setKeyEntry("printer", legacy.getKey("printer", PASS), PASS, legacy.getCertificateChain("printer"));
        ByteArrayOutputStream modern = new ByteArrayOutputStream();
        jdk.store(modern, PASS);
        assertEquals(ISecurityManagerFactory.CERTIFICATE_IOEX, check(modern.toByteArray(), PASS));
    }

    @Test
    public void storeGivesTheKeyOfItsCertificateAndTheChainAsTlsSendsIt() throws Exception {
        PKCS12RSASingleROStore store = new PKCS12RSASingleROStore();
        store.load(Files.newInputStream(STORE.toPath()), PASS);
        X509CertificateStructure cert = store.getCertificate(null);
        RSAPublicKeyStructure pub = new RSAPublicKeyStructure(
            (ASN1Sequence) cert.getSubjectPublicKeyInfo().getPublicKey());
        RSAPrivateKeyStructure key = store.getKey(null, PASS);
        assertEquals(pub.getModulus(), key.getModulus());
        try {
            store.getKey(null, "secret".toCharArray());
            fail("key decrypted with a wrong password");
        } catch (IOException expected) {
            // the padding of the key's last block does not check
        }

        // uint24 length of the list, uint24 length of the certificate, the certificate
        byte[] der = cert.getDEREncoded();
        byte[] chain = store.getCertificateChainEncoded();
        int len = der.length;
        assertArrayEquals(new byte[] { 0, (byte) ((len + 3) >> 8), (byte) (len + 3), 0, (byte) (len >> 8), (byte) len },
            Arrays.copyOf(chain, 6));
        assertArrayEquals(der, Arrays.copyOfRange(chain, 6, chain.length));
    }
}
