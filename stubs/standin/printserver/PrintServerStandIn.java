/*
 * Stand-in for the print server (a server that commands this one): a
 * command-line program that connects to the print listener (default
 * 127.0.0.1:4000), plays the server's side of one command and prints every
 * reply it reads, decoded.
 *
 * Commands (numbers as in the protocol, decimal or 0x..):
 *   0x09 bandwidth, 0x08 PK size, 0x02 printer list, 0x0E printer list (Unicode),
 *   0x07 FILE   print FILE: zlib-compressed into numbered packets, the last numbered 0,
 *   0x0D FILE   the same with a job header (document, user and client names; -emf sets the EMF flag),
 *   0x12 FILE   send FILE as the rest of a job (0x07 and 0x0D go on with 0x12 by themselves
 *               on a new connection when the listener replies 5),
 *   0x0F        quit (data 2),
 *   any other number: sends that command and prints the reply.
 * -tls: send 0x10 first and play the command inside TLS (see EncryptedSession).
 *
 * A command header is 20 bytes of job data (the printer id as text) followed
 * by the little-endian ints version, command id, flags and data.
 *
 * Run: java -cp target/classes standin.printserver.PrintServerStandIn [options] COMMAND [FILE]
 */
package standin.printserver;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

public class PrintServerStandIn {

	public static final int DEFAULT_PORT = 4000;

	static final String USAGE = "usage: PrintServerStandIn [-host H] [-port P] [-version V] [-printer ID]"
			+ " [-data N] [-flags N] [-packet BYTES] [-emf] [-tls] [-user U] [-document D] [-client C]"
			+ " [-timeout MS] COMMAND [FILE]";

	String host = "127.0.0.1";
	int port = DEFAULT_PORT;
	int version = 2;
	String printerId = "1";
	Integer data = null;
	int flags = 0;
	int packetSize = 4096;
	boolean emf = false;
	boolean tls = false;
	String user = "user";
	String document = "document";
	String client = "client";
	int timeout = 120000;

	final PrintStream out;

	/** packets of the job being sent, and the index of the next one */
	private List<byte[]> job = null;
	private int next = 0;

	public PrintServerStandIn(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) {
		System.exit(run(args, System.out));
	}

	/**
	 * Runs one command as the command line gives it.
	 *
	 * @return 0 when the listener accepted the command (and every packet), 1 otherwise, 2 on a usage error
	 */
	public static int run(String[] args, PrintStream out) {
		PrintServerStandIn server = new PrintServerStandIn(out);
		int command;
		File file = null;
		int i = 0;
		try {
			for (; i < args.length && args[i].startsWith("-"); i++) {
				String o = args[i];
				if (o.equals("-emf")) {
					server.emf = true;
					continue;
				}
				if (o.equals("-tls")) {
					server.tls = true;
					continue;
				}
				String v = args[++i];
				if (o.equals("-host")) server.host = v;
				else if (o.equals("-port")) server.port = Integer.parseInt(v);
				else if (o.equals("-version")) server.version = Integer.decode(v);
				else if (o.equals("-printer")) server.printerId = v;
				else if (o.equals("-data")) server.data = Integer.decode(v);
				else if (o.equals("-flags")) server.flags = Integer.decode(v);
				else if (o.equals("-packet")) server.packetSize = Integer.parseInt(v);
				else if (o.equals("-user")) server.user = v;
				else if (o.equals("-document")) server.document = v;
				else if (o.equals("-client")) server.client = v;
				else if (o.equals("-timeout")) server.timeout = Integer.parseInt(v);
				else throw new IllegalArgumentException(o);
			}
			command = Integer.decode(args[i++]);
			if (command == 0x07 || command == 0x0D || command == 0x12) {
				file = new File(args[i++]);
			}
		} catch (RuntimeException e) {
			out.println(USAGE);
			return 2;
		}
		try {
			return server.run(command, file) == 1 ? 0 : 1;
		} catch (IOException e) {
			out.println("error: " + e);
			return 1;
		}
	}

	/**
	 * Connects, plays the command and, while the listener asks for a
	 * reconnect (reply 5), sends the rest of the job with 0x12 on a new
	 * connection.
	 *
	 * @return the last reply read
	 */
	public int run(int command, File file) throws IOException {
		int reply;
		try (Socket s = connect()) {
			reply = tls ? EncryptedSession.play(this, command, file, s)
					: play(command, file, s.getInputStream(), s.getOutputStream());
		}
		while (reply == 5 && job != null && next < job.size()) {
			out.println("reconnecting for the rest of the job");
			try (Socket s = connect()) {
				reply = play(0x12, null, s.getInputStream(), s.getOutputStream());
			}
		}
		return reply;
	}

	/**
	 * Opens a connection to the listener and reads the client type it sends first.
	 */
	Socket connect() throws IOException {
		Socket s = new Socket(host, port);
		s.setSoTimeout(timeout);
		int type = s.getInputStream().read();
		out.println("connected to " + host + ":" + port + ", client type " + type);
		return s;
	}

	/**
	 * Plays the server's side of one command on the given streams, after the
	 * client type has been read.
	 *
	 * @param file the file to print for 0x07, 0x0D and 0x12 (null: the rest of the job begun)
	 * @return the last reply read, -1 if the connection ended
	 */
	int play(int command, File file, InputStream in, OutputStream os) throws IOException {
		if (file != null) {
			job = packets(Files.readAllBytes(file.toPath()));
			next = 0;
		}
		sendHeader(command, os);
		int reply = readReply(in, "command 0x" + Integer.toHexString(command), false);
		if (reply != 1) {
			return reply;
		}
		switch (command) {
		case 0x09:
			out.println("bandwidth " + readInt(in));
			break;
		case 0x08:
			out.println("PK size " + readInt(in));
			break;
		case 0x02:
			readPrinterList(in, false);
			break;
		case 0x0E:
			readPrinterList(in, true);
			break;
		case 0x0D:
			os.write(jobHeader());
			os.flush();
			reply = readReply(in, "job header", false);
			if (reply != 1) {
				return reply;
			}
			return sendPackets(in, os);
		case 0x07:
		case 0x12:
			return sendPackets(in, os);
		default:
		}
		return reply;
	}

	void sendHeader(int command, OutputStream os) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] id = printerId.getBytes(StandardCharsets.US_ASCII);
		b.write(id, 0, Math.min(id.length, 20));
		while (b.size() < 20) {
			b.write(0);
		}
		int dw = data != null ? data.intValue() : (command == 0x0F ? 2 : 0);
		writeInt(b, version);
		writeInt(b, command);
		writeInt(b, flags);
		writeInt(b, dw);
		os.write(b.toByteArray());
		os.flush();
		out.println("sent command 0x" + Integer.toHexString(command) + " version " + version
				+ " printer " + printerId + " data " + dw);
	}

	/**
	 * Sends the job's packets from the next one on, each followed by its reply.
	 *
	 * @return 1 when the last packet was accepted, 5 when the listener asks for a reconnect, else the reply
	 */
	private int sendPackets(InputStream in, OutputStream os) throws IOException {
		if (job == null) {
			out.println("no job to continue");
			return -1;
		}
		while (next < job.size()) {
			byte[] p = job.get(next++);
			int seq = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
			try {
				os.write(p);
				os.flush();
			} catch (IOException e) {
				out.println("sending packet " + seq + " failed: " + e.getMessage());
			}
			int reply = readReply(in, "packet " + seq + " (" + (p.length - 10) + " bytes)", true);
			if (reply != 1) {
				return reply;
			}
		}
		out.println("job sent");
		return 1;
	}

	/**
	 * Splits data into packets of at most packetSize bytes, each compressed as
	 * part of one zlib stream: short number, int compressed size, int size, data.
	 */
	private List<byte[]> packets(byte[] data) {
		List<byte[]> list = new ArrayList<byte[]>();
		Deflater deflater = new Deflater();
		byte[] buf = new byte[8192];
		int off = 0;
		do {
			int len = Math.min(packetSize, data.length - off);
			boolean last = off + len >= data.length;
			deflater.setInput(data, off, len);
			ByteArrayOutputStream c = new ByteArrayOutputStream();
			int n;
			if (last) {
				deflater.finish();
				while (!deflater.finished()) {
					n = deflater.deflate(buf);
					c.write(buf, 0, n);
				}
			} else {
				do {
					n = deflater.deflate(buf, 0, buf.length, Deflater.SYNC_FLUSH);
					c.write(buf, 0, n);
				} while (n == buf.length);
			}
			ByteArrayOutputStream p = new ByteArrayOutputStream();
			int seq = last ? 0 : list.size() + 1;
			p.write(seq);
			p.write(seq >> 8);
			writeInt(p, c.size());
			writeInt(p, len);
			p.write(c.toByteArray(), 0, c.size());
			list.add(p.toByteArray());
			off += len;
		} while (off < data.length);
		deflater.end();
		return list;
	}

	/**
	 * job header: short total length, short flags, shorts offsets of user,
	 * document and client name, then the three names, each ended by 0
	 */
	private byte[] jobHeader() {
		byte[] u = (user + "\0").getBytes(StandardCharsets.ISO_8859_1);
		byte[] d = (document + "\0").getBytes(StandardCharsets.ISO_8859_1);
		byte[] c = (client + "\0").getBytes(StandardCharsets.ISO_8859_1);
		int userOffset = 10;
		int documentOffset = userOffset + u.length;
		int clientOffset = documentOffset + d.length;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int v : new int[] { clientOffset + c.length, emf ? 1 : 0, userOffset, documentOffset, clientOffset }) {
			b.write(v);
			b.write(v >> 8);
		}
		b.write(u, 0, u.length);
		b.write(d, 0, d.length);
		b.write(c, 0, c.length);
		out.println("sent job header: user \"" + user + "\" document \"" + document + "\" client \"" + client
				+ "\"" + (emf ? " EMF" : ""));
		return b.toByteArray();
	}

	private void readPrinterList(InputStream in, boolean unicode) throws IOException {
		int size = readInt(in);
		int count = readShort(in);
		int def = readShort(in);
		out.println("printer list: " + count + " printer(s), default printer " + def + ", " + size + " bytes");
		for (int i = 0; i < count; i++) {
			String id;
			String cls;
			byte[] text;
			if (unicode) {
				id = String.valueOf(readShort(in));
				cls = cut(new String(readBytes(in, 16), StandardCharsets.UTF_16LE));
				text = readBytes(in, readShort(in));
			} else {
				id = cut(new String(readBytes(in, 12), StandardCharsets.ISO_8859_1));
				cls = cut(new String(readBytes(in, 8), StandardCharsets.ISO_8859_1));
				text = readBytes(in, readShort(in));
			}
			String t = new String(text, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
			String[] names = t.split("\0", -1);
			out.println("printer " + id + ": name \"" + names[0] + "\" class \"" + cls + "\" driver \""
					+ (names.length > 2 ? names[1] : "") + "\"");
		}
	}

	/**
	 * Reads a reply byte and prints it; the waiting code 2, sent while the
	 * printer is busy, is printed and the next byte read.
	 */
	int readReply(InputStream in, String what, boolean packet) throws IOException {
		int r;
		do {
			r = in.read();
			out.println(what + ": reply " + r + " (" + replyName(r, packet) + ")");
		} while (r == 2);
		return r;
	}

	static String replyName(int r, boolean packet) {
		switch (r) {
		case -1:
			return "connection closed";
		case 0:
			return packet ? "error" : "wrong version";
		case 1:
			return packet ? "ok" : "accepted";
		case 2:
			return "wait";
		case 3:
			return "refused";
		case 4:
			return "user cancel";
		case 5:
			return "reconnect";
		default:
			return "unknown";
		}
	}

	private static String cut(String s) {
		int i = s.indexOf(0);
		return i < 0 ? s : s.substring(0, i);
	}

	private static byte[] readBytes(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int count = 0;
		while (count < n) {
			int r = in.read(b, count, n - count);
			if (r < 0) {
				throw new EOFException("connection closed");
			}
			count += r;
		}
		return b;
	}

	private static int readShort(InputStream in) throws IOException {
		byte[] b = readBytes(in, 2);
		return (short) ((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
	}

	private static int readInt(InputStream in) throws IOException {
		byte[] b = readBytes(in, 4);
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
	}

	private static void writeInt(ByteArrayOutputStream b, int v) {
		b.write(v);
		b.write(v >> 8);
		b.write(v >> 16);
		b.write(v >> 24);
	}
}
