/*
 * Drives a PrintServletManager end to end against a settings file in a temporary folder. A
 * configuration with a free port is stored encrypted first, and the manager starts a listener on
 * that port. Saved values move the listener to a new port and are written back to the file. The
 * admin password is changed once and a repeat is refused. The link bar is rendered from classpath
 * and file system templates, and stopping the listener frees its port and clears the stored run
 * flag. Listeners are probed by reading the first byte they send, 139.
 */
package com.velbetec.cdc.configuration.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velbetec.cdc.configuration.DefaultUncompressorFactory;
import com.velbetec.cdc.configuration.ProtoStorage;
import com.velbetec.cdc.configuration.TPJProtoServerConf;
import com.velbetec.cdc.encryption.DefaultSystemPrimaryKeyManager;
import com.velbetec.cdc.encryption.TPAESEncrypter;
import com.velbetec.cdc.proto.client.TPProtoVoidPrinterCallback;
import com.velbetec.cdc.www.util.PageTemplateEngine;
import com.velbetec.ricoh.util.TPRICOHSecurityCallbackFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The adapter example of the README, run as written.
 */
public class PrintServletManagerTest {

	/**
	 * The key the manager's own DefaultSystemPrimaryKeyManager yields, so files written here and
	 * by the manager decrypt with the same key.
	 */
	private static final byte[] KEY = new DefaultSystemPrimaryKeyManager().getSystemPrimaryKey();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopListener() {
		// Stops a listener the test left running, so its port and thread do not outlive the test.
		if (PrintServletManager.getThread() != null && PrintServletManager.getThread().isAlive()) {
			PrintServletManager.getThread().stopThread();
		}
	}

	@Test(timeout = 30000)
	public void adapterStartsSavesChangesPasswordRendersLinksAndStops() throws Exception {
		String basePath = tmp.getRoot().getPath();
		// The manager reads this file name under basePath, so the stored port is the one it starts
		// on.
		File settings = new File(basePath, "tpprops.tpcfg");
		// freePort only reports a port that was free when checked; its socket is closed before the
		// manager binds it.
		int port = freePort();
		TPJProtoServerConf stored = new TPJProtoServerConf();
		stored.setServerPort(port);
		try (FileOutputStream out = new FileOutputStream(settings)) {
			new ProtoStorage(new TPAESEncrypter()).storeConfig(stored, KEY, out);
		}

		// README example, from here
		PrintServletManager manager = new PrintServletManager(basePath, 24000, 24000,
				new TPRICOHSecurityCallbackFactory(), () -> new TPProtoVoidPrinterCallback(""),
				new DefaultSystemPrimaryKeyManager(), new DefaultUncompressorFactory(), false);
		// README example, up to here
		assertEquals(139, firstByte(port));

		int newPort = freePort();
		// README example, from here
		Map values = new HashMap();
		values.put("ServerPort", Integer.toString(newPort));
		values.put("BandWidth", "2000");
		values.put("TimeOutForPrint", "30");
		manager.processSaveValues(values);
		// README example, up to here
		assertEquals(139, firstByte(newPort));
		// The old port refuses connections, so saving a new port replaces the listener rather than
		// adding a second one.
		assertThrows(IOException.class, () -> firstByte(port));
		TPJProtoServerConf saved = load(settings);
		assertEquals(newPort, saved.getServerPort());
		assertEquals(2000, saved.getBandwidth());
		assertEquals(30, saved.getTimeoutForPrint());

		// README example, from here
		Map passwords = new HashMap();
		// pold must match the current password, and pnew and prep must be equal.
		passwords.put("pold", "ADMIN_PASSWORD");
		passwords.put("pnew", "secret");
		passwords.put("prep", "secret");
		manager.processSetAdminPassword(passwords);
		// README example, up to here
		assertEquals("secret", new String(load(settings).getAdminPassword()));
		// Errors are cleared first so the check below sees only the repeat, whose pold is no
		// longer the current password.
		manager.clearErrors();
		manager.processSetAdminPassword(passwords);
		// The refusal text sits under ServletConstants.STDERR, and the file keeps the password set
		// by the first call.
		assertEquals("old password or repitition wrong", manager.getErrors().get(ServletConstants.STDERR));
		assertEquals("secret", new String(load(settings).getAdminPassword()));

		// README example, from here
		String linkBar = new LinkFactory(basePath, false).getLinks("../servlet/ADVANCED", new PageTemplateEngine());
		// README example, up to here
		assertTrue(linkBar, linkBar.contains("<a href=\"../servlet/GENERAL\">General</a>"));
		assertTrue(linkBar, linkBar.contains("<a href=\"../servlet/PASSWORD\">Password</a>"));
		assertTrue(linkBar, linkBar.contains("<a href=\"../servlet/ENCRYPTION\">Certificate</a>"));
		assertTrue(linkBar, linkBar.contains("Advanced"));
		// The current page ../servlet/ADVANCED appears as plain text without a link, and no "$("
		// placeholder is left unfilled.
		assertFalse(linkBar, linkBar.contains("../servlet/ADVANCED"));
		assertFalse(linkBar, linkBar.contains("$("));
		// from the file system: <basePath>/WEB-INF/templates/, here the classpath folder
		File templates = new File(getClass().getResource("/WEB-INF/templates/links.html").toURI()).getParentFile();
		// With true, LinkFactory reads templates from basePath/WEB-INF/templates. The classpath
		// folder's grandparent is passed as basePath, and it must render the same bar.
		assertEquals(linkBar, new LinkFactory(templates.getParentFile().getParent(), true).getLinks("../servlet/ADVANCED", new PageTemplateEngine()));

		// README example, from here
		manager.stopThread();
		// README example, up to here
		assertThrows(IOException.class, () -> firstByte(newPort));
		// Stopping through the manager is stored as a false run flag in the settings file.
		assertFalse(load(settings).getRunServer());
	}

	private static int freePort() throws IOException {
		// Port 0 makes the system pick any free port.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Connects over loopback and reads the client type byte the listener sends first. */
	private static int firstByte(int port) throws IOException {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// A five second read timeout makes a listener that accepts but never sends fail the
			// test instead of hanging it.
			s.setSoTimeout(5000);
			// A refused connect throws IOException, which the assertThrows checks above rely on.
			return s.getInputStream().read();
		}
	}

	private static TPJProtoServerConf load(File settings) throws IOException {
		try (FileInputStream in = new FileInputStream(settings)) {
			// Each call reads the file anew, so it shows what the manager last wrote.
			return new ProtoStorage(new TPAESEncrypter()).loadConfig(in, KEY);
		}
	}
}
