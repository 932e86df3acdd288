package com.velbetec.client.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbetec.server.protocol.command.ClientQuitCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The command header as the server side writes it, read by ProtocolContext,
 * and rules of single commands.
 */
public class ProtocolContextTest {

	private static ProtocolContext context(byte[] in, OutputStream out) {
		return new ProtocolContext(new CTPDataInputStream(new ByteArrayInputStream(in)),
				new CTPDataOutputStream(out));
	}

	@Test
	public void readsTheHeaderTheServerWrites() {
		byte[] header = new ClientQuitCommand().getBytes();
		System.arraycopy("12ab".getBytes(), 0, header, 0, 4);
		ProtocolContext ctx = context(header, new ByteArrayOutputStream());
		assertTrue(ctx.readHeader());
		assertEquals(2, ctx.version);
		assertEquals(IThnClntProto.CMD_CTRL_CLNT, ctx.commandId);
		assertEquals(0, ctx.jobFlags);
		assertEquals(IThnClntProto.DWDATA_QUIT_CLNT, ctx.dwData);
		assertEquals("12ab", new String(ctx.jobData, 0, 4));
		// nothing more: end of stream
		assertFalse(ctx.readHeader());
	}

	@Test
	public void headerCutShortIsNotRead() {
		byte[] header = new ClientQuitCommand().getBytes();
		assertFalse(context(Arrays.copyOf(header, header.length - 1), new ByteArrayOutputStream()).readHeader());
	}

	@Test
	public void clientTypeIsOneByteAndAFailedWriteIsReported() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(context(new byte[0], out).sendClientType(139));
		assertArrayEquals(new byte[] { (byte) 139 }, out.toByteArray());
		OutputStream broken = new OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("closed");
			}
		};
		assertFalse(context(new byte[0], broken).sendClientType(139));
	}

	@Test
	public void printerClassLongerThanItsFieldIsNotWritten() {
		PrinterList ascii = new PrinterList();
		ascii.addPrinter("Office", "PostScript", "", 1);
		assertFalse(ascii.writeTo(new CTPDataOutputStream(new ByteArrayOutputStream())));
		PrinterList unicode = new UnicodePrinterList();
		unicode.addPrinter("Office", "PostScript", "", 1);
		assertFalse(unicode.writeTo(new CTPDataOutputStream(new ByteArrayOutputStream())));
	}

	@Test
	public void jobToGoOnWithWhenNoneWasBegunIsRefused() {
		PrintDataSession.setInstance(null);
		byte[] header = new ClientQuitCommand().getBytes();
		header[24] = IThnClntProto.CMD_SEND_PRINT_DATA_COMPRECONN;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TPJProto proto = new TPJProto(new ByteArrayInputStream(header), out, null, null, new TPJProtoConf(), 0, 0);
		proto.continueCommand();
		// accepted, then refused, and the chain ends
		assertArrayEquals(new byte[] { 1, 3 }, out.toByteArray());
		assertFalse(proto.ContinueNeeded());
	}
}
