package org.bouncycastle.crypto.tls;

import org.bouncycastle.asn1.x509.X509CertificateStructure;

/**
 * Encodes a certificate chain the way a TLS Certificate handshake message carries it.
 */
public class TPCertificateImpl
{
    /**
     * Returns the body of a Certificate message: the uint24 length of the list, then each
     * certificate's DER encoding behind its own uint24 length, sender's certificate first.
     *
     * @param certs the chain, may be empty
     * @return the encoded chain
     */
    public static byte[] computeCertificateChain(X509CertificateStructure[] certs)
    {
        byte[][] encoded = new byte[certs.length][];
        int total = 0;
        for (int i = 0; i < certs.length; i++)
        {
            encoded[i] = certs[i].getDEREncoded();
            total += 3 + encoded[i].length;
        }

        byte[] chain = new byte[3 + total];
        TlsUtils.writeUint24(total, chain, 0);
        int pos = 3;
        for (int i = 0; i < encoded.length; i++)
        {
            TlsUtils.writeUint24(encoded[i].length, chain, pos);
            System.arraycopy(encoded[i], 0, chain, pos + 3, encoded[i].length);
            pos += 3 + encoded[i].length;
        }
        return chain;
    }
}
