package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Used to read the optional job information
 */
class JobHeaderReader {

	private static long traceId = 7411321211857290083L;

	/*
	 * Default name for jobs if optional JobInfo not received
	 */
	public static final String DEFAULT_JOB_NAME = "Velbetec Job";

	short totalLength;
	short flags;
	short userNameOffset;
	short documentOffset;
	short clientNameOffset;
	
	/**
	 * Number of bytes in wLen + fFlags + UserNameOffset +DocumentOffset + ClientNameOffset 
	 */
	int headerSize = 2 + 2 + 2 + 2 + 2;

	private String userName = "";
	private String documentName = "";
	private String clientName = "";

	private boolean acceptEmf; 
	private CTPDataInputStream stream;

	/**
	 * Create a new Reader.
	 * 
	 * @param in stream positioned at the start of a jobheader.
	 * @param acceptEmfJob true if EMF jobs are accepted
	 */
	public JobHeaderReader(InputStream in, boolean acceptEmfJob) {
		TPJDbg.GetInstance().TRACE_FUNC(traceId, "CTR");
		stream = new CTPDataInputStream(in);
		acceptEmf = acceptEmfJob;
	}

	/**
	 * Read the job header
	 * @return true if successful
	 */
	public boolean readInfo() {
		TPJDbg.GetInstance().TRACE_FUNC(traceId, "ReadInfo");

		if (!ReadHeader()) {
			TPJDbg.GetInstance().ERRLOG(traceId, "ReadHeader failed");
			return false;
		} 
		// Check EMF Acceptance
		if ((flags & IThnClntProto.JH_FLAG_EMF) != 0 &&  !acceptEmf) {
			TPJDbg.GetInstance().ERRLOG(traceId, "EMF data! Rejecting...");
			return false;
			
		}

		int payloadSize = totalLength - headerSize;
		if (payloadSize > 0) {
			try {
				TPJDbg.GetInstance().ERRLOG(traceId, "skipping: " + String.valueOf(userNameOffset - headerSize));
				stream.skipBytes(userNameOffset - headerSize);
			} catch (IOException e) {
				TPJDbg.GetInstance().ERRLOG(traceId, "ReadInfo", e);
				return false;
			}
			userName = stream.ReadString(documentOffset - userNameOffset);
			userName = trimAtNull(userName);
			TPJDbg.GetInstance().DBGLOG(traceId, userName);

			documentName = stream.ReadString(clientNameOffset - documentOffset);
			documentName = trimAtNull(documentName);
			TPJDbg.GetInstance().DBGLOG(traceId, documentName);

			clientName = stream.ReadString(payloadSize + headerSize - clientNameOffset);
			clientName = trimAtNull(clientName);
			TPJDbg.GetInstance().DBGLOG(traceId, clientName);
		}

		TPJDbg.GetInstance().DBGLOG(traceId, "sending ACK");

		return true;
	}

	/**
	 * Reads the job header's ten byte introduction
	 */
	private boolean ReadHeader() {
		try {
			totalLength = stream.ReadShort();
			if (totalLength <= 0) {
				TPJDbg.GetInstance().ERRLOG(traceId, "illegal wLen: " + String.valueOf(totalLength));
				return false;
			}
			TPJDbg.GetInstance().DBGLOG(traceId, "wLen=" + String.valueOf(totalLength));
			flags = stream.ReadShort();
			TPJDbg.GetInstance().DBGLOG(traceId, "fFlags=" + String.valueOf(flags));
			userNameOffset = stream.ReadShort();
			TPJDbg.GetInstance().DBGLOG(traceId, "UserNameOffset=" + String.valueOf(userNameOffset));
			documentOffset = stream.ReadShort();
			TPJDbg.GetInstance().DBGLOG(traceId, "DocumentOffset=" + String.valueOf(documentOffset));
			clientNameOffset = stream.ReadShort();
			TPJDbg.GetInstance().DBGLOG(traceId, "ClientNameOffset=" + String.valueOf(clientNameOffset));
		} catch (IOException e) {
			TPJDbg.GetInstance().ERRLOG(traceId,  "ReaderHeader", e);
			return false;
		}
		return true;
	}

	/**
	 * @param text text that may contain a null character
	 * @return the text before the first null character
	 */
	private String trimAtNull(String text) {
		int nullPos = text.indexOf(0);
		if (nullPos < 0) {
			return text;
		}
		return text.substring(0, nullPos);
	}

	/**
	 * @return the document name, or the default job name if none was read
	 */
	public String getDocumentName() {
		if (documentName.length() > 0) {
			return documentName;
		}
		return DEFAULT_JOB_NAME;
	}   
}
