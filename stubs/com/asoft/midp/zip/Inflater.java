/*
 * Stand-in for the printer platform's zip library (com.asoft.midp.zip), which no registry serves.
 * Only the members the project calls; each hands on to java.util.zip.Inflater.
 */
package com.asoft.midp.zip;

/**
 * zlib decompressor.
 */
public class Inflater {

	private final java.util.zip.Inflater inflater = new java.util.zip.Inflater();

	public void setInput(byte[] b) {
		inflater.setInput(b);
	}

	public void setInput(byte[] b, int off, int len) {
		inflater.setInput(b, off, len);
	}

	public int inflate(byte[] b) throws DataFormatException {
		return inflate(b, 0, b.length);
	}

	public int inflate(byte[] b, int off, int len) throws DataFormatException {
		try {
			return inflater.inflate(b, off, len);
		} catch (java.util.zip.DataFormatException e) {
			throw new DataFormatException(e.getMessage());
		}
	}

	public boolean needsInput() {
		return inflater.needsInput();
	}

	public boolean finished() {
		return inflater.finished();
	}

	public int getRemaining() {
		return inflater.getRemaining();
	}

	public int getTotalIn() {
		return inflater.getTotalIn();
	}

	public int getTotalOut() {
		return inflater.getTotalOut();
	}

	public void reset() {
		inflater.reset();
	}

	public void end() {
		inflater.end();
	}
}
