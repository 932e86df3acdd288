package com.velbetec.cdc.proto.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbetec.cdc.configuration.DefaultUncompressorFactory;
import com.velbetec.cdc.configuration.ProtoStorage;
import com.velbetec.cdc.configuration.TPJProtoServerConf;
import com.velbetec.cdc.encryption.TPAESEncrypter;
import com.velbetec.cdc.main.ProtoConfManager;
import com.velbetec.j2me.protocol.TPJProtoLib;
import com.velbetec.ricoh.InputStreamCallbackR;
import com.velbetec.ricoh.util.RICOHPrinterCallbackFactory;
import com.velbetec.ricoh.util.TPRICOHSecurityCallbackFactory;
import com.velbetec.server.protocol.command.ClientQuitCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import standin.printer.PrinterStandIn;
import standin.printserver.PrintServerStandIn;

/**
 * The protocol jobs through the print listener as the program assembles it
 * (ProtoLauncherThread, ProtoConfManager, RICOHPrinterCallbackFactory), with
 * the print-server stand-in as the peer and the printer stand-in receiving the jobs.
 */
public class ProtoLauncherJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private PrinterStandIn printer;

	private File printed;

	private ProtoLauncherThread launcher;

	private int port;

	/** settings the program leaves at their defaults; set on every protolib the manager builds */
	private int reconnectKB = 0;

	private boolean emfAllowed = false;

	/**
	 * Overwritten by each server call, so it holds the code of the last run only.
	 */
	private int exitCode;

	@Before
	public void startPrinter() throws IOException {
		printed = tmp.newFolder("printer");
		printer = PrinterStandIn.start(0, printed);
		// The system property is global, so stop clears it to keep it out of other tests.
		System.setProperty(InputStreamCallbackR.PORT_PROPERTY, String.valueOf(printer.getPort()));
		// Port 0 lets the system pick; the socket is closed at once so the listener can bind the
		// port later.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
	}

	@After
	public void stop() throws Exception {
		if (launcher != null) {
			// The join has a limit so a listener that will not stop does not hang teardown; the
			// Timeout rule caps each test at 60 seconds.
			launcher.stopThread();
			launcher.join(10000);
		}
		printer.close();
		System.clearProperty(InputStreamCallbackR.PORT_PROPERTY);
	}

	/** the manager as RICOHConfigurationServlet.createConfManager builds it, default settings */
	private ProtoConfManager manager() {
		// The subclass sets reconnectKB and emfAllowed on each TPJProtoLib that getProtoInstance
		// builds, so a test changes those fields before startListener to affect every connection.
		ProtoConfManager m = new ProtoConfManager(24000, 24000) {
			public TPJProtoLib getProtoInstance(InputStream in, OutputStream out) {
				TPJProtoLib lib = super.getProtoInstance(in, out);
				lib.SetSizeBeforeReconnectKB(reconnectKB);
				lib.SetEMFJobsAllow(emfAllowed);
				return lib;
			}
		};
		m.setCompressor(new DefaultUncompressorFactory());
		m.setPrinterFactory(new RICOHPrinterCallbackFactory());
		m.setStore(new ProtoStorage(new TPAESEncrypter()));
		m.setSecurityFactory(new TPRICOHSecurityCallbackFactory());
		m.setConfFile(new File(tmp.getRoot(), "tpprops.tpcfg").getPath());
		// loadDefaultValues runs first, and the settings below are then set on the configuration
		// it leaves.
		m.loadDefaultValues();
		TPJProtoServerConf conf = m.getConf();
		conf.setStandardPrinterName("Aficio MP C300");
		conf.setStandardPrinterClass("PCL");
		conf.setStandardPrinterDriver("Aficio MP C300");
		conf.setBandwidth(1600);
		conf.setPKSize(512);
		// The listener port is set on the manager, not in the configuration.
		m.setPrinterPort(port);
		return m;
	}

	private ProtoLauncherThread startListener() {
		return startListener(manager());
	}

	private ProtoLauncherThread startListener(ProtoConfManager m) {
		ProtoLauncherThread l = new ProtoLauncherThread(m);
		// startLauncher must report success before the thread is started.
		assertTrue(l.startLauncher());
		l.start();
		return l;
	}

	/** runs the print-server stand-in against the listener; returns what it printed */
	private String server(String... args) {
		// Port and a 20000 ms timeout take the first four slots, then the caller's arguments, so
		// ("0x07", path) becomes -port P -timeout 20000 0x07 path.
		String[] all = new String[args.length + 4];
		all[0] = "-port";
		all[1] = String.valueOf(port);
		all[2] = "-timeout";
		all[3] = "20000";
		System.arraycopy(args, 0, all, 4, args.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output goes to a buffer with autoflush, so its text is complete when run returns.
		exitCode = PrintServerStandIn.run(all, new PrintStream(out, true));
		return out.toString();
	}

	private File file(byte[] data) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), data);
		return f;
	}

	private static byte[] randomData(int size) {
		byte[] data = new byte[size];
		// Seeded with the size, so data of a given size is the same on every run.
		new Random(size).nextBytes(data);
		return data;
	}

	/** connects as the print server, sends the header of a command and reads its reply 1 */
	private Socket command(int command) throws IOException {
		Socket s = new Socket("127.0.0.1", port);
		s.setSoTimeout(20000);
		// The listener sends the client type first; it is read and dropped before the header goes
		// out.
		s.getInputStream().read(); // client type
		// A ClientQuitCommand's bytes give the header layout; bytes 0, 24 and 32 are overwritten.
		byte[] header = new ClientQuitCommand().getBytes();
		header[0] = '1'; // printer id
		header[24] = (byte) command;
		header[32] = 0; // data
		s.getOutputStream().write(header);
		// Reply 1 accepts the command, and only then is the open socket returned.
		assertEquals(1, s.getInputStream().read());
		return s;
	}

	/** ends the server's side and returns what the listener still sends before it closes */
	private static byte[] rest(Socket s) throws IOException {
		// Half-closing lets the listener see end of stream while its last replies can still be
		// read until it closes.
		s.shutdownOutput();
		return s.getInputStream().readAllBytes();
	}

	/** waits for the printer's job files and returns them, oldest job first */
	private File[] jobs(int count) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds, for count files; on timeout it
		// returns what is there, and the caller's checks fail.
		for (int i = 0; i < 100; i++) {
			File[] jobs = printed.listFiles((d, n) -> n.endsWith(".prn"));
			if (jobs.length >= count) {
				Arrays.sort(jobs);
				return jobs;
			}
			Thread.sleep(100);
		}
		return printed.listFiles((d, n) -> n.endsWith(".prn"));
	}

	@Test
	public void queriesAreAnsweredFromTheSettings() {
		launcher = startListener();
		// Command numbers are passed as hex strings; the replies show the bandwidth and PK size
		// set in manager.
		assertTrue(server("0x09").contains("bandwidth 1600"));
		assertTrue(server("0x08").contains("PK size 512"));
		String printerLine = "printer 1: name \"Aficio MP C300\" class \"PCL\" driver \"Aficio MP C300\"";
		String list = server("0x02");
		assertTrue(list, list.contains("printer list: 1 printer(s)") && list.contains(printerLine));
		list = server("0x0E");
		assertTrue(list, list.contains("printer list: 1 printer(s)") && list.contains(printerLine));
		assertTrue(server("0x11").contains("reply 3 (refused)"));
		assertEquals(1, exitCode);
		// a class that fills its field of 8 characters arrives whole
		launcher.getManager().getConf().setStandardPrinterClass("PCL6Mono");
		assertTrue(server("0x02").contains("class \"PCL6Mono\""));
		assertTrue(server("0x0E").contains("class \"PCL6Mono\""));
	}

	@Test
	public void versionMustMatchExactly() {
		launcher = startListener();
		// A higher and a lower version are both answered with reply 0.
		assertTrue(server("-version", "3", "0x09").contains("reply 0 (wrong version)"));
		assertTrue(server("-version", "1", "0x09").contains("reply 0 (wrong version)"));
	}

	@Test
	public void fileIsPrintedWithPackets() throws Exception {
		launcher = startListener();
		byte[] data = randomData(10000);
		String out = server("0x07", file(data).getPath());
		assertTrue(out, out.contains("packet 0") && out.contains("job sent"));
		assertEquals(0, exitCode);
		// The printed file must equal the sent data byte for byte.
		assertArrayEquals(data, Files.readAllBytes(jobs(1)[0].toPath()));
	}

	@Test
	public void jobWithHeaderIsPrintedAndEmfRefused() throws Exception {
		launcher = startListener();
		byte[] data = "%!PS\nshowpage\n".getBytes();
		// EMF jobs are not allowed by default, so a header flagged by -emf gets reply 3.
		String out = server("-emf", "0x0D", file(data).getPath());
		assertTrue(out, out.contains("job header: reply 3 (refused)"));
		try (Socket s = command(0x0D)) {
			// job header of 10 bytes, EMF flag set, no names: one reply 3, then the end
			s.getOutputStream().write(new byte[] { 10, 0, 1, 0, 10, 0, 10, 0, 10, 0 });
			// After reply 3 the listener sends nothing more and closes.
			assertArrayEquals(new byte[] { 3 }, rest(s));
		}
		// User and document names are accepted, and only this job is printed, so neither refused
		// header produced a file.
		out = server("-user", "anna", "-document", "letter", "0x0D", file(data).getPath());
		assertTrue(out, out.contains("job header: reply 1") && out.contains("job sent"));
		File[] jobs = jobs(1);
		assertEquals(1, jobs.length);
		assertArrayEquals(data, Files.readAllBytes(jobs[0].toPath()));
	}

	@Test
	public void emfJobIsPrintedWhenAllowed() throws Exception {
		// Set before startListener, so the manager's subclass puts it on each protolib.
		emfAllowed = true;
		launcher = startListener();
		byte[] data = randomData(3000);
		String out = server("-emf", "0x0D", file(data).getPath());
		assertTrue(out, out.contains("job header: reply 1") && out.contains("job sent"));
		assertArrayEquals(data, Files.readAllBytes(jobs(1)[0].toPath()));
	}

	@Test
	public void jobCutShortIsCancelledNotPrinted() throws Exception {
		launcher = startListener();
		byte[] data = randomData(3000);
		// SYNC_FLUSH ends the output on a byte boundary without finishing the stream, so the n
		// bytes form valid but incomplete zlib data.
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		byte[] packed = new byte[4000];
		int n = deflater.deflate(packed, 0, packed.length, Deflater.SYNC_FLUSH);
		try (Socket s = command(0x07)) {
			// packet 1 of a longer job, then the server's side ends
			s.getOutputStream().write(ByteBuffer.allocate(10 + n).order(ByteOrder.LITTLE_ENDIAN)
					.putShort((short) 1).putInt(n).putInt(data.length).put(packed, 0, n).array());
			// The packet is written little endian: a short packet number 1, an int of n compressed
			// bytes and an int of 3000 plain bytes, then the data. Reply 1 takes it.
			assertEquals(1, s.getInputStream().read());
			// Ending the connection mid job makes the listener send 0 and close.
			assertArrayEquals(new byte[] { 0 }, rest(s));
		}
		byte[] next = randomData(100);
		// Only this next job reaches the printer folder, so the cut job was dropped.
		server("0x07", file(next).getPath());
		File[] jobs = jobs(1);
		assertEquals(1, jobs.length);
		assertArrayEquals(next, Files.readAllBytes(jobs[0].toPath()));
	}

	@Test
	public void packetThatCannotBePrintedIsAnsweredWithError() throws Exception {
		launcher = startListener();
		try (Socket s = command(0x07)) {
			// the last packet, its 4 bytes no zlib data
			s.getOutputStream().write(new byte[] { 0, 0, 4, 0, 0, 0, 100, 0, 0, 0, 1, 2, 3, 4 });
			// The packet has number 0, 4 compressed bytes and 100 plain bytes; when they cannot be
			// inflated, the listener answers 0.
			assertEquals(0, s.getInputStream().read());
		}
		// the job is ended, its printer connection closed: the rest of it cannot be printed
		server("0x07", file(randomData(100)).getPath());
		String out = server("0x12", file(randomData(100)).getPath());
		assertTrue(out, out.contains("packet 0 (") && out.contains("reply 0 (error)"));
	}

	@Test
	public void printerThatCannotBeOpenedRefusesTheJob() throws Exception {
		launcher = startListener();
		printer.close();
		String out = server("0x07", file(randomData(100)).getPath());
		assertTrue(out, out.contains("reply 3 (refused)"));
		assertEquals(1, exitCode);
	}

	@Test
	public void jobGoesOnWith0x12AfterReconnectReply() throws Exception {
		reconnectKB = 8;
		launcher = startListener();
		byte[] data = randomData(40000);
		String out = server("0x07", file(data).getPath());
		// every second packet of about 4 KB reaches 8 KB and is answered 5; the last one, numbered 0, never
		assertTrue(out, out.contains("packet 2 (") && out.contains("reply 5 (reconnect)"));
		assertTrue(out, out.contains("sent command 0x12"));
		assertTrue(out, out.contains("packet 0 (") && out.contains("job sent"));
		assertEquals(0, exitCode);
		File[] jobs = jobs(1);
		assertEquals(1, jobs.length);
		// The job resumed after reconnecting arrives as one file equal to the data sent.
		assertArrayEquals(data, Files.readAllBytes(jobs[0].toPath()));
	}

	@Test
	public void quitFromThisMachineStopsTheListener() throws Exception {
		launcher = startListener();
		// A stop request from an address outside this machine is refused, and the listener keeps
		// running.
		assertFalse(launcher.remoteStop(InetAddress.getByName("192.0.2.7")));
		assertTrue(launcher.isAlive());
		// 0x0F from loopback is accepted and ends the thread, after which the port refuses
		// connections.
		assertTrue(server("0x0F").contains("reply 1 (accepted)"));
		launcher.join(10000);
		assertFalse(launcher.isAlive());
		assertRefused(port);
	}

	@Test
	public void secondListenerTakesTheBusyPortOver() throws Exception {
		// A second listener on the same port ends the first, which must stop within the join
		// limit, and the port then answers the second.
		ProtoLauncherThread first = startListener();
		launcher = startListener();
		first.join(10000);
		assertFalse(first.isAlive());
		assertTrue(server("0x09").contains("bandwidth 1600"));
	}

	@Test
	public void printInsideTlsWithTheStoredCertificate() throws Exception {
		ProtoConfManager m = manager();
		byte[] store = Files.readAllBytes(new File("stubs/standin/printserver/client.p12").toPath());
		// The PKCS#12 store and its password "printer" are saved to a file under the temporary
		// folder for TLS sessions.
		m.setNewCertificate(store, "printer", new File(tmp.getRoot(), "client.p12").getPath());
		launcher = startListener(m);
		byte[] data = randomData(20000);
		String out = server("-tls", "0x07", file(data).getPath());
		assertTrue(out, out.contains("command 0x10: reply 1 (accepted)"));
		assertTrue(out, out.contains("TLS session TLSv1 ") && out.contains("CN=printer"));
		assertTrue(out, out.contains("job sent"));
		assertArrayEquals(data, Files.readAllBytes(jobs(1)[0].toPath()));
	}

	@Test
	public void encryptionWithoutCertificateIsRefused() {
		launcher = startListener();
		// Without a stored certificate, 0x10 is answered with reply 3.
		assertTrue(server("0x10").contains("command 0x10: reply 3 (refused)"));
	}

	@Test
	public void listenerWithoutSecurityFactoryAnswersAndRefusesEncryption() {
		ProtoConfManager m = manager();
		// Plain queries still work without a security factory, and only encryption is refused.
		m.setSecurityFactory(null); // as the constructors without one leave it
		launcher = startListener(m);
		assertTrue(server("0x09").contains("bandwidth 1600"));
		assertTrue(server("0x10").contains("command 0x10: reply 3 (refused)"));
	}

	private static void assertRefused(int port) throws IOException {
		// A successful connect throws AssertionError, which the catch for ConnectException does
		// not take.
		try (Socket s = new Socket("127.0.0.1", port)) {
			throw new AssertionError("port " + port + " still open");
		} catch (ConnectException e) {
			// expected
		}
	}
}
