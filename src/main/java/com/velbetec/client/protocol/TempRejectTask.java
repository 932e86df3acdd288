/*
 * A Timer task that writes a reply code to the stream on each run so the peer keeps waiting. When
 * rejectAfter is above 0 and the tick count reaches it, the task writes the temporary reject code
 * instead and stops its TempRejecter's timer. For example, rejectAfter 3 sends the reply code on
 * ticks 1 and 2 and the reject code on tick 3. The shorter constructor passes 0, so it only sends
 * reply codes until the timer is stopped.
 */
package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TimerTask;

class TempRejectTask extends TimerTask {
    private final TempRejecter rejecter;
    private long ticks;
    private long rejectAfter;
    private OutputStream os;
    private int replyCode;
    private int tempRejectCode;
    private static final long logId = 255456749306340465l;

    public TempRejectTask(TempRejecter rejectionTarget, int replyCode, OutputStream os) {
        this(rejectionTarget, replyCode, 0, 0, os);
    }
    
    public TempRejectTask(TempRejecter rejectionTarget, int replyCode, 
            long rejectAfterXTicks, 
            int tempRejectCode, OutputStream os) {
        this.rejecter = rejectionTarget;
        this.rejectAfter = 0;
        this.ticks = 0;
        this.os = os;
        this.replyCode = replyCode;
        this.tempRejectCode = tempRejectCode;
        this.rejectAfter = rejectAfterXTicks;
    }

    public void run() {
        ticks++;
        if(this.rejectAfter > 0 && ticks >= rejectAfter) {
            //timeout
            try {
                TPJDbg.GetInstance().ERRLOG(logId, "temp rejecting");
                os.write(this.tempRejectCode);
                os.flush();
                Thread.yield();
                // The timer is stopped after a temporary reject, whether the write succeeded or
                // failed.
                rejecter.StopTempRejects();
                return;
            } catch (IOException e) {
                TPJDbg.GetInstance().ERRLOG(logId, "temprej", e);
                rejecter.StopTempRejects();
                return;
            }
        }
        try {
            os.write(replyCode);
            os.flush();
            Thread.yield();
        } catch (IOException e) {
            TPJDbg.GetInstance().ERRLOG(logId, "temprej", e);
        }

    }
    
}
