/*
 * Stand-in for the printer platform's zip library (com.asoft.midp.zip), which no registry serves.
 * Only what the project calls; the work is done by java.util.zip.
 */
package com.asoft.midp.zip;

/**
 * Signals that the compressed data is not in the zlib format.
 */
public class DataFormatException extends Exception {

	public DataFormatException(String message) {
		super(message);
	}
}
