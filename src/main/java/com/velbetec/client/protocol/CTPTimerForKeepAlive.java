/*
 * Runs a one-shot keep-alive check on its own Timer thread, scheduled at construction to fire
 * after the given delay. When it fires, it reads flags shared with the ProtocolContext. If
 * keep-alive has been switched off, it cancels and drops its timer. If the previous keep-alive was
 * answered, it sends another. Otherwise it closes the owner's connection.
 */
package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer that sends a keep-alive message once the delay has passed.
 */
public class CTPTimerForKeepAlive extends TimerTask {
    long delay = 0;

    ProtocolContext owner = null;

    private Timer timer = null;

    public CTPTimerForKeepAlive(final long keepAliveDelayMs, final ProtocolContext prot) {
        delay = keepAliveDelayMs;
        owner = prot;
        timer = new Timer();
        timer.schedule(this, delay);
    }

    public void run() {
        // After this branch the timer field is null, and that is the state IsFinished reports as
        // finished.
        if (!owner.keepAliveRunning) {
            try {
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                // dont care
            }
            timer = null;
            return;
        }

        if (owner.keepAliveAnswered) {
            sendKeepAlive();
        } else {
            try {
                // Unterbricht send-Vorgang für Time Out
                owner.connection.close();
            } catch (IOException e) {
                TPJDbg.GetInstance().ERRLOG(0L, "keepalive", e);
            }
        }
    }

    public void StopTimer() {
        try {
            owner.keepAliveRunning = false;
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            TPJDbg.GetInstance().ERRLOG(0L, "keepalive_stop", e);
        }
    }

    /**
     * @return if Timer is finished
     */
    public boolean IsFinished() {
        return (timer == null);
    }

    private synchronized void sendKeepAlive() {
        // prüfe nochmals innerhalb des SYNCHRONIZED Blocks, ob nicht
        // inzwischen abgebrochen wurde
        if (owner.keepAliveRunning) {
            // The flag is cleared before sending, so it reads true again only once something sets
            // it after this send.
            owner.keepAliveAnswered = false;
            owner.sendKeepAlive();
        }
    }
}
