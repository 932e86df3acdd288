package com.velbetec.client.protocol;

import java.io.OutputStream;
import java.util.Timer;

/**
 * Periodically writes a reply code to a stream until stopped; after a given
 * number of ticks a temporary reject code is sent instead.
 *
 *
 */
abstract class TempRejecter {
    private Timer timer = null;
    
    protected abstract int getReplyCode();
    
    protected abstract int getTempRejectCode();
    
    
    /**
     * sendDelay is both the first delay and the period; rejectAfter counts ticks, with 0 meaning
     * the reject code is never sent.
     */
    public synchronized void StartTempRejects(int replyCode, int replyRejectCode, long sendDelay, long rejectAfter, OutputStream os) {
        timer = new Timer();
        timer.schedule(new TempRejectTask(this, replyCode, rejectAfter, replyRejectCode, os), sendDelay, sendDelay);        
    }
    
    
    public synchronized void StartTempRejects(long sendDelay, long rejectAfter, OutputStream os) {
        StartTempRejects(getReplyCode(), getTempRejectCode(), sendDelay, rejectAfter, os);
    }
    
    /**
     * May be called before any start and from the timer thread itself, because TempRejectTask
     * stops its own rejecter.
     */
    public synchronized void StopTempRejects() {
        if(timer != null)
            timer.cancel();
    }
}
