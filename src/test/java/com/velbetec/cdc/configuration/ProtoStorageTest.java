/*
 * Stores a configuration with four printers and a server port through ProtoStorage and a
 * TPAESEncrypter into a byte stream under one key. It loads the bytes back with the same key and
 * compares every printer field by field. Loading the same bytes with another key must then throw.
 */
package com.velbetec.cdc.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.velbetec.cdc.encryption.TPAESEncrypter;
import com.velbetec.client.protocol.JNamedPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The AES-encrypted settings: printers come back by their ids, another key cannot load them.
 */
public class ProtoStorageTest {

	private static final byte[] KEY = "the device key".getBytes();

	@Test
	public void printersComeBackAndOtherKeyFails() throws Exception {
		ProtoStorage storage = new ProtoStorage(new TPAESEncrypter());
		TPJProtoServerConf conf = storage.loadDefaultConfig();
		// The ids are neither sorted nor contiguous, and each is looked up by its own id below, so
		// the order the printer list is kept in does not matter.
		int[] ids = { 7, 1, 12, 3 };
		for (int id : ids) {
			JNamedPrinter p = new JNamedPrinter(id, "name" + id, "class" + id);
			p.setDriver("driver" + id);
			conf.putPrinter(Integer.valueOf(id), p);
		}
		conf.setServerPort(4711);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		storage.storeConfig(conf, KEY, out);

		TPJProtoServerConf back = storage.loadConfig(new ByteArrayInputStream(out.toByteArray()), KEY);
		assertEquals(ids.length, back.getPrinterList().size());
		for (int id : ids) {
			JNamedPrinter p = back.getPrinter(Integer.valueOf(id));
			assertEquals(id, p.getID());
			assertEquals("name" + id, p.getName());
			assertEquals("class" + id, p.getPrinterclass());
			assertEquals("driver" + id, p.getDriver());
		}
		assertEquals(4711, back.getServerPort());

		// Any exception type passes: the test only requires that a wrong key yields no
		// configuration.
		assertThrows(Exception.class, () -> storage.loadConfig(new ByteArrayInputStream(out.toByteArray()), "another key".getBytes()));
	}
}
