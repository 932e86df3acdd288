/*
 * Writes one byte array to an output stream on its own thread and then flushes it. It records the
 * outcome in flags that a caller can poll.
 */
package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

import java.io.IOException;
import java.io.OutputStream;

class AsyncWriter extends Thread {

	private static long traceId = -7099312330069973754L;
	boolean finished = false;
	boolean succeeded = false;
	byte data[];
	OutputStream output;
	
	AsyncWriter(byte[] data, OutputStream output) {
		this.data = data;
		this.output = output;
	}
			
	public void run() {
		try {
			output.write(data);
			output.flush();
			succeeded = true;
		} catch (IOException e) {
			TPJDbg.GetInstance().ERRLOG(traceId, e.getMessage());
			succeeded = false;
		} catch (Exception e) {
			TPJDbg.GetInstance().ERRLOG(traceId, e.getMessage());
			succeeded = false;
		}
		// Reached after success or any caught exception, and set after succeeded. Once finished is
		// true, succeeded holds that attempt's outcome.
		finished = true;
	}
}
