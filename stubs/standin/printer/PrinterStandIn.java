/*
 * Stand-in for the printer's print engine (a device): it listens on the raw
 * print port (default 9100) and saves each job it receives, one connection
 * each, to its own file job-N.prn in an output folder. A job is written as
 * job-N.part and renamed when its connection ends; a connection that brings no
 * data leaves no file, and a job whose connection is reset (aborted) stays
 * job-N.part.
 *
 * Run: java -cp target/classes standin.printer.PrinterStandIn [port [folder]]
 *      (defaults 9100 and target/printed)
 */
package standin.printer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class PrinterStandIn implements Closeable, Runnable {

	public static final int DEFAULT_PORT = 9100;

	private final ServerSocket server;

	private final File dir;

	private int jobCount = 0;

	private Thread listener;

	private PrinterStandIn(ServerSocket server, File dir) {
		this.server = server;
		this.dir = dir;
	}

	/**
	 * Starts the printer in the background on 127.0.0.1.
	 *
	 * @param port the raw print port, 0 for any free one
	 * @param dir the folder the jobs are saved in (created if missing)
	 * @return the running printer; close it to stop it
	 */
	public static PrinterStandIn start(int port, File dir) throws IOException {
		dir.mkdirs();
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		PrinterStandIn printer = new PrinterStandIn(server, dir);
		printer.listener = new Thread(printer, "printer-standin-" + server.getLocalPort());
		printer.listener.setDaemon(true);
		printer.listener.start();
		return printer;
	}

	/**
	 * @return the port the printer listens on
	 */
	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * @return the folder the jobs are saved in
	 */
	public File getDir() {
		return dir;
	}

	public void run() {
		while (!server.isClosed()) {
			final Socket s;
			final int job;
			try {
				s = server.accept();
			} catch (IOException e) {
				break;
			}
			synchronized (this) {
				job = ++jobCount;
			}
			Thread t = new Thread("printer-standin-job-" + job) {
				public void run() {
					receive(s, job);
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	private void receive(Socket s, int job) {
		File part = new File(dir, "job-" + job + ".part");
		long total = 0;
		boolean aborted = false;
		try (Socket socket = s; InputStream in = socket.getInputStream();
				OutputStream file = new FileOutputStream(part)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				file.write(buf, 0, n);
				total += n;
			}
		} catch (SocketException e) {
			// connection reset: the job was aborted
			aborted = true;
		} catch (IOException e) {
			System.err.println("printer: job " + job + ": " + e);
		}
		if (total == 0) {
			part.delete();
			System.out.println("printer: connection " + job + " brought no data");
			return;
		}
		if (aborted) {
			System.out.println("printer: job " + job + " aborted after " + total + " bytes, left as " + part);
			return;
		}
		File done = new File(dir, "job-" + job + ".prn");
		part.renameTo(done);
		System.out.println("printer: job " + job + ": " + total + " bytes -> " + done);
	}

	/**
	 * Stops listening; jobs still being received are finished.
	 */
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir = new File(args.length > 1 ? args[1] : "target/printed");
		PrinterStandIn printer = start(port, dir);
		System.out.println("printer: listening on 127.0.0.1:" + printer.getPort()
				+ ", saving jobs in " + dir.getAbsolutePath());
		// runs until the process is stopped
		printer.listener.join();
	}
}
