/*
 * Stand-in for the print server's side of an encrypted session (command 0x10):
 * after the listener accepts 0x10, the print server is the TLS 1.0 server of
 * the connection (the JDK's SSLEngine, TLS 1.0 enabled in this process only),
 * asks for the printer's client certificate and trusts what its own CA has
 * issued; then it plays the next command inside TLS. Records are read as the
 * printer frames them: zero bytes between records are skipped.
 *
 * Data (made once with openssl, kept as binary files):
 *   stubs/standin/printserver/server.p12  the server's key and certificate and the CA
 *                                         certificate, password "standin"
 *   stubs/standin/printserver/client.p12  the printer's client certificate store (legacy PBE,
 *                                         issued by the same CA), password "printer": upload it
 *                                         on the ENCRYPTION page
 * Other files: -Dstandin.keystore=FILE -Dstandin.storepass=PASS
 *
 * Run: java -cp target/classes standin.printserver.PrintServerStandIn -tls 0x07 FILE
 */
package standin.printserver;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.TrustManagerFactory;

public class EncryptedSession {

	static {
		// TLS 1.0 is disabled by default in today's JDKs; enable it for this process (before JSSE
		// reads the setting)
		String disabled = Security.getProperty("jdk.tls.disabledAlgorithms");
		List<String> kept = new ArrayList<String>();
		for (String a : disabled.split(",")) {
			if (!a.trim().equals("TLSv1")) {
				kept.add(a.trim());
			}
		}
		Security.setProperty("jdk.tls.disabledAlgorithms", String.join(", ", kept));
	}

	private final SSLEngine engine;
	private final InputStream netIn;
	private final OutputStream netOut;
	private final ByteBuffer appIn;
	private final ByteBuffer netOutBuf;
	private boolean closed = false;

	/** the decrypted input */
	final InputStream in = new InputStream() {
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			while (!appIn.hasRemaining()) {
				if (closed) {
					return -1;
				}
				appIn.clear();
				unwrap();
				appIn.flip();
			}
			int n = Math.min(len, appIn.remaining());
			appIn.get(b, off, n);
			return n;
		}
	};

	/** the output to encrypt */
	final OutputStream out = new OutputStream() {
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			ByteBuffer src = ByteBuffer.wrap(b, off, len);
			do {
				wrap(src);
			} while (src.hasRemaining());
		}

		public void flush() throws IOException {
			netOut.flush();
		}
	};

	private EncryptedSession(SSLEngine engine, InputStream netIn, OutputStream netOut) {
		this.engine = engine;
		this.netIn = netIn;
		this.netOut = netOut;
		appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
		appIn.flip();
		netOutBuf = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
	}

	/**
	 * Sends 0x10 on the connection and, once the listener accepts it, runs the TLS handshake as
	 * the server, then plays the command inside TLS.
	 *
	 * @return the last reply read
	 */
	static int play(PrintServerStandIn server, int command, java.io.File file, Socket s) throws IOException {
		server.sendHeader(0x10, s.getOutputStream());
		int reply = server.readReply(s.getInputStream(), "command 0x10", false);
		if (reply != 1) {
			return reply;
		}
		EncryptedSession tls = start(s.getInputStream(), s.getOutputStream());
		X509Certificate client = (X509Certificate) tls.engine.getSession().getPeerCertificates()[0];
		server.out.println("TLS session " + tls.engine.getSession().getProtocol() + " "
				+ tls.engine.getSession().getCipherSuite() + ", client certificate " + client.getSubjectX500Principal());
		return server.play(command, file, tls.in, tls.out);
	}

	/**
	 * Runs the server side of the TLS handshake on the streams.
	 */
	static EncryptedSession start(InputStream in, OutputStream out) throws IOException {
		SSLEngine engine;
		try {
			engine = context().createSSLEngine();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		engine.setUseClientMode(false);
		engine.setNeedClientAuth(true);
		engine.setEnabledProtocols(new String[] { "TLSv1" });
		// the printer knows the RSA key exchange only
		engine.setEnabledCipherSuites(new String[] { "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA" });
		EncryptedSession session = new EncryptedSession(engine, in, out);
		engine.beginHandshake();
		HandshakeStatus hs = engine.getHandshakeStatus();
		while (hs != HandshakeStatus.FINISHED && hs != HandshakeStatus.NOT_HANDSHAKING) {
			if (session.closed) {
				throw new EOFException("connection closed during the handshake");
			}
			if (hs == HandshakeStatus.NEED_TASK) {
				Runnable task;
				while ((task = engine.getDelegatedTask()) != null) {
					task.run();
				}
				hs = engine.getHandshakeStatus();
			} else if (hs == HandshakeStatus.NEED_WRAP) {
				hs = session.wrap(ByteBuffer.allocate(0));
			} else {
				session.appIn.clear();
				hs = session.unwrap();
				session.appIn.flip();
			}
		}
		return session;
	}

	/**
	 * key store server.p12 with the server's key, its chain ending in the CA trusted for client
	 * certificates
	 */
	private static SSLContext context() throws IOException, GeneralSecurityException {
		char[] pass = System.getProperty("standin.storepass", "standin").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream f = new FileInputStream(System.getProperty("standin.keystore",
				"stubs/standin/printserver/server.p12"))) {
			ks.load(f, pass);
		}
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		String alias = ks.aliases().nextElement();
		Certificate[] chain = ks.getCertificateChain(alias);
		trust.setCertificateEntry("ca", chain[chain.length - 1]);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ctx;
	}

	/**
	 * Reads one record, skipping zero bytes before it, and unwraps it into appIn.
	 */
	private HandshakeStatus unwrap() throws IOException {
		int type;
		do {
			type = netIn.read();
		} while (type == 0);
		if (type < 0) {
			closed = true;
			return engine.getHandshakeStatus();
		}
		byte[] header = new byte[5];
		header[0] = (byte) type;
		readFully(header, 1, 4);
		byte[] record = new byte[5 + ((header[3] & 0xFF) << 8 | (header[4] & 0xFF))];
		System.arraycopy(header, 0, record, 0, 5);
		readFully(record, 5, record.length - 5);
		SSLEngineResult r = engine.unwrap(ByteBuffer.wrap(record), appIn);
		if (r.getStatus() == SSLEngineResult.Status.CLOSED) {
			closed = true;
		}
		while (r.getHandshakeStatus() == HandshakeStatus.NEED_UNWRAP_AGAIN) {
			r = engine.unwrap(ByteBuffer.allocate(0), appIn);
		}
		return r.getHandshakeStatus();
	}

	/**
	 * Wraps what the engine takes of src and sends the records.
	 */
	private HandshakeStatus wrap(ByteBuffer src) throws IOException {
		netOutBuf.clear();
		SSLEngineResult r = engine.wrap(src, netOutBuf);
		netOut.write(netOutBuf.array(), 0, netOutBuf.position());
		netOut.flush();
		if (r.getStatus() == SSLEngineResult.Status.CLOSED) {
			throw new EOFException("TLS session closed");
		}
		return r.getHandshakeStatus();
	}

	private void readFully(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = netIn.read(b, off, len);
			if (n < 0) {
				throw new EOFException("connection closed");
			}
			off += n;
			len -= n;
		}
	}
}
