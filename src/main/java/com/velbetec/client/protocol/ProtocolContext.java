package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * State of one protocol conversation: the command header last read and the
 * keep-alive flags used by CTPTimerForKeepAlive.
 * <br>
 * A command header, as the server writes it (see
 * com.velbetec.server.protocol.command.ClientQuitCommand), is 20 bytes of job
 * data followed by the little-endian ints version, command id, flags and data.
 */
public class ProtocolContext {

    private static final long logId = 3146412208733364731L;

    /**
     * Number of job data bytes at the start of a header
     */
    public static final int JOB_DATA_LEN = 20;

    /**
     * Size of a whole command header: job data and four ints
     */
    public static final int HEADER_LEN = JOB_DATA_LEN + 4 * LittleEndianOutputHelper.SIZEOF_INT;

    private CTPDataInputStream input;

    private CTPDataOutputStream output;

    /**
     * protocol version of the last header
     */
    public int version = 0;

    /**
     * command id of the last header
     */
    public int commandId = 0;

    /**
     * job data of the last header, one char per byte; holds the printer id as text
     */
    public char[] jobData = new char[JOB_DATA_LEN];

    /**
     * flags of the last header
     */
    public int jobFlags = 0;

    /**
     * data word of the last header
     */
    public int dwData = 0;

    /**
     * true while keep-alive messages are to be sent
     */
    public boolean keepAliveRunning = false;

    /**
     * false while a keep-alive message is unanswered
     */
    public boolean keepAliveAnswered = true;

    /**
     * the stream closed to break a pending send
     */
    public OutputStream connection;

    public ProtocolContext(CTPDataInputStream cis, CTPDataOutputStream cos) {
        input = cis;
        output = cos;
        connection = cos.OutputStream();
    }

    /**
     * Sends the client type as the one byte reply that precedes any header
     *
     * @param clientType type of the client
     * @return success of operation
     */
    public boolean sendClientType(int clientType) {
        boolean result = output.WriteByte(clientType);
        output.Flush();
        return result;
    }

    /**
     * Reads one command header
     *
     * @return false on a read error or at end of stream
     */
    public boolean readHeader() {
        byte[] header = new byte[HEADER_LEN];
        InputStream in = input.InputStream();
        try {
            int count = 0;
            while (count < HEADER_LEN) {
                int read = in.read(header, count, HEADER_LEN - count);
                if (read < 0) {
                    TPJDbg.GetInstance().ERRLOG(logId, "end of stream in header");
                    return false;
                }
                count += read;
            }
            for (int i = 0; i < JOB_DATA_LEN; i++) {
                jobData[i] = (char) (header[i] & 0xFF);
            }
            ByteArrayInputStream values = new ByteArrayInputStream(header, JOB_DATA_LEN,
                    HEADER_LEN - JOB_DATA_LEN);
            version = LittleEndianInputHelper.readInt(values);
            commandId = LittleEndianInputHelper.readInt(values);
            jobFlags = LittleEndianInputHelper.readInt(values);
            dwData = LittleEndianInputHelper.readInt(values);
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(logId, "readHeader", e);
            return false;
        }
        return true;
    }

    /**
     * Sends the keep-alive message GATEWAY_AYT
     */
    public void sendKeepAlive() {
        output.WriteByte(IThnClntProto.GATEWAY_AYT);
        output.Flush();
    }
}
