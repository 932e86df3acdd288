package com.velbetec.client;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * class TPJDbg : diagnostic/debugging <BR>
 * NOTE: use singleton pattern, get access via TPJDbg.GetInstance().TRACE_FUNC.
 * Otherweise there will be 2 debugstreams.
 */
public class TPJDbg {

    public static final int MSG_INFO = 0x0100;

    public static final int MSG_ERROR = 0x0400;

    /**
     * Empty until the first instance is built; the constructor then fills it from the
     * line.separator system property.
     */
    public static String LINESEPERATOR = "";

    private Log log = LogFactory.getLog(this.getClass());

    private OutputStream errorStream = null;

    private OutputStream debugStream = null;

    private static TPJDbg instance = null;

    public TPJDbg() {
        LINESEPERATOR = System.getProperty("line.separator");
    }

    /**
     * TPJDbg: Singleton pattern is used, because there should be only one
     * instance of this (debug) class.
     *
     * @return single instance of this class
     */
    public static TPJDbg GetInstance() {
        // Created on first use; every later call returns that same object, so streams registered
        // once stay in effect.
        if (instance == null) {
            instance = new TPJDbg();
        }
        return instance;
    }

    /**
     * register the streams, used for the protocol
     *
     * @param errStream
     * @param dbgStream
     */
    public void RegisterStreams(OutputStream errStream, OutputStream dbgStream) {
        // Either stream may be null; the logging methods then skip messages of that kind without
        // error.
        errorStream = errStream;
        debugStream = dbgStream;
    }

    /**
     * Debug the function entry information
     *
     * @param id, principal debug-id
     * @param function
     */
    public void TRACE_FUNC(String id, String function) {
        // A null id suppresses the trace entirely, whereas writeLog only leaves the id out.
        if (id == null) {
            return;
        }
        if (debugStream == null) {
            return;
        }
        StringBuffer msg = new StringBuffer();
        msg.append("Entering ");
        msg.append(function);
        writeLog(id, MSG_INFO, debugStream, msg.toString());
    }

    /**
     * Debug the function entry information
     *
     * @param id, principal debug-id
     * @param function
     */
    public void TRACE_FUNC(long id, String function) {
        // Checked here too, so the hex id is not built when tracing is off.
        if (debugStream != null) {
            TRACE_FUNC(toHexId(id), function);
        }
    }

    /**
     * Log error messages
     *
     * @param id
     * @param msg
     */
    public void ERRLOG(long id, String msg) {
        if (errorStream != null) {
            writeLog(toHexId(id), MSG_ERROR, errorStream, msg);
        }
    }

    /**
     * Log exception messages
     *
     * @param id
     * @param msg
     * @param e
     */
    public void ERRLOG(long id, String msg, Exception e) {
        // The exception's toString, not its stack trace, is appended after a space; e must not be
        // null.
        ERRLOG(id, new StringBuffer().append(msg).append(" ").append(e.toString()).toString());
    }

    /**
     * Log informational messages
     *
     * @param id
     * @param msg
     */
    public void DBGLOG(long id, String msg) {
        if (debugStream != null) {
            writeLog(toHexId(id), MSG_INFO, debugStream, msg);
        }
    }

    /**
     * Log informational messages
     *
     * @param id
     * @param msg
     */
    public void DBGLOG(String id, String msg) {
        if (debugStream != null) {
            writeLog(id, MSG_INFO, debugStream, msg);
        }
    }

    /**
     * Base method for logging.
     *
     * @param id
     * @param lOptions
     * @param base
     * @param logMsg
     */
    protected synchronized void writeLog(String id, int lOptions, OutputStream base, String logMsg) {
        // Options other than MSG_INFO and MSG_ERROR add no type letters after the underscore.
        String msgType = new String();
        switch (lOptions) {
            case MSG_INFO:
                msgType = "INF";
                break;
            case MSG_ERROR:
                msgType = "ERR";
                break;
        }

        StringBuffer idAndType = new StringBuffer();
        idAndType.append("_");
        idAndType.append(msgType);
        idAndType.append(" ");
        if (id != null) {
            idAndType.append(id);
        }

        // Layout is message, thread name, then "_TYPE id", e.g. "Entering run main _INF 1f".
        StringBuffer finalMsg = new StringBuffer();
        finalMsg.append(logMsg);
        finalMsg.append(" ");
        finalMsg.append(currentThreadName());
        finalMsg.append(" ");
        finalMsg.append(idAndType.toString());
        // Runs under the instance lock, so concurrent callers log one message at a time; an
        // IOException from base drops the message.
        try {
            base.write(new byte[0]);
            log.info(finalMsg.toString());
        } catch (IOException e1) {
        }
    }

    private String currentThreadName() {
        StringBuffer ret = new StringBuffer();
        ret.append(Thread.currentThread().getName());
        return ret.toString();
    }

    /**
     * Each 32-bit half is rendered without zero padding, e.g. 0x1000000FF gives "1" + "ff" =
     * "1ff".
     */
    private static String toHexId(long id) {
        String highBytes = Integer.toHexString((int) (id >> 32));
        // The cast keeps the low 32 bits; toHexString prints them unsigned, so a negative half
        // never shows a minus sign.
        String lowBytes = Integer.toHexString((int) id);
        return new StringBuffer().append(highBytes).append(lowBytes).toString();
    }
}
