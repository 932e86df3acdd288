package com.velbetec.cdc.proto.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.velbetec.cdc.configuration.DefaultUncompressorFactory;
import com.velbetec.cdc.configuration.ProtoStorage;
import com.velbetec.cdc.encryption.TPAESEncrypter;
import com.velbetec.cdc.main.ProtoConfManager;
import com.velbetec.ricoh.InputStreamCallbackR;
import com.velbetec.ricoh.util.RICOHPrinterCallbackFactory;
import com.velbetec.ricoh.util.TPRICOHSecurityCallbackFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import standin.printer.PrinterStandIn;
import standin.printserver.PrintServerStandIn;

/**
 * Command 0x10 through the print listener as the program assembles it: with the stored client
 * certificate the print server's TLS server (the stand-in) gets a TLS 1.0 handshake with client
 * authentication and the print job inside it; without a certificate 0x10 is refused.
 */
public class EncryptedPrintTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private PrinterStandIn printer;

	private ProtoConfManager manager;

	private ProtoLauncherThread launcher;

	private int port;

	@Before
	public void setUp() throws IOException {
		printer = PrinterStandIn.start(0, tmp.newFolder("printer"));
		System.setProperty(InputStreamCallbackR.PORT_PROPERTY, String.valueOf(printer.getPort()));
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		manager = new ProtoConfManager(24000, 24000);
		manager.setCompressor(new DefaultUncompressorFactory());
		manager.setPrinterFactory(new RICOHPrinterCallbackFactory());
		manager.setStore(new ProtoStorage(new TPAESEncrypter()));
		manager.setSecurityFactory(new TPRICOHSecurityCallbackFactory());
		manager.setConfFile(new File(tmp.getRoot(), "tpprops.tpcfg").getPath());
		manager.loadDefaultValues();
		manager.setPrinterPort(port);
	}

	@After
	public void tearDown() throws Exception {
		if (launcher != null) {
			launcher.stopThread();
			launcher.join(10000);
		}
		printer.close();
		System.clearProperty(InputStreamCallbackR.PORT_PROPERTY);
	}

	private String server(String... args) {
		String[] all = new String[args.length + 4];
		all[0] = "-port";
		all[1] = String.valueOf(port);
		all[2] = "-timeout";
		all[3] = "20000";
		System.arraycopy(args, 0, all, 4, args.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintServerStandIn.run(all, new PrintStream(out, true));
		return out.toString();
	}

	private void startListener() {
		launcher = new ProtoLauncherThread(manager);
		assertTrue(launcher.startLauncher());
		launcher.start();
	}

	@Test
	public void printInsideTlsArrivesByteForByte() throws Exception {
		byte[] store = Files.readAllBytes(new File("stubs/standin/printserver/client.p12").toPath());
		manager.setNewCertificate(store, "printer", new File(tmp.getRoot(), "client.p12").getPath());
		startListener();
		byte[] data = new byte[20000];
		new Random(7).nextBytes(data);
		File job = tmp.newFile();
		Files.write(job.toPath(), data);

		String out = server("-tls", "0x07", job.getPath());
		assertTrue(out, out.contains("command 0x10: reply 1 (accepted)"));
		assertTrue(out, out.contains("TLS session TLSv1 ") && out.contains("CN=printer"));
		assertTrue(out, out.contains("job sent"));
		File printed = null;
		for (int i = 0; i < 100 && printed == null; i++) {
			File[] jobs = printer.getDir().listFiles((d, n) -> n.endsWith(".prn"));
			printed = jobs.length > 0 ? jobs[0] : null;
			Thread.sleep(100);
		}
		assertArrayEquals(data, Files.readAllBytes(printed.toPath()));
	}

	@Test
	public void withoutCertificateEncryptionIsRefused() {
		startListener();
		String out = server("0x10");
		assertTrue(out, out.contains("command 0x10: reply 3 (refused)"));
	}
}
