/*
 * A background thread that wakes every Config.IDLE_UPDATE milliseconds and, whenever the time
 * since the last touch() exceeds the idle period, posts an empty Message to the given handler.
 * Callers reset the clock with touch() on each user action and may change the threshold with
 * setPeriod(). stopm() only raises the flag, so the loop ends after its current sleep, while
 * kill() also interrupts the sleep and waits for the thread to end.
 */
package com.miviza.wounddesk.android.sensors;

import android.os.Handler;
import android.os.Message;

import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.utils.LogUtils;

public class IdleManager extends Thread {
    private static final String logTag = LogUtils.makeLogTag(IdleManager.class);

    private final Handler handler;
    private long lastTouchTime;
    private long idlePeriod;
    private boolean stopped;

    public IdleManager(long period, Handler handler) {
        this.handler = handler;
        idlePeriod = period;
        stopped = false;
    }

    @Override
    public void run() {
        // Starts the clock at thread start; with lastTouchTime still 0 the first gap would be huge
        // and post a message at once.
        touch();
        while (true) {

            try {
                Thread.sleep(Config.IDLE_UPDATE); // check every 5 seconds
            } catch (InterruptedException ie) {
                LogUtils.LOGD(logTag, "Waiter interrupted!");
            }

            // The gap is taken after the sleep, so a touch during it counts.
            long difference = System.currentTimeMillis() - lastTouchTime;

            // Posts again on every wake while idle lasts, not just once, until touch() resets the
            // gap.
            if (difference > idlePeriod && !stopped) {
                handler.sendMessage(Message.obtain(handler));
            }

            if (stopped)
                break;
        }
        LogUtils.LOGD(logTag, "Finishing Waiter thread");
    }

    public synchronized void touch() {
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Interrupting only cuts the current sleep short; the catch below swallows it, so the loop
     * runs a check at once and carries on.
     */
    public synchronized void forceInterrupt() {
        this.interrupt();
    }

    public synchronized void stopm() {
        stopped = true;
    }

    public synchronized void kill() {

        if (!stopped) {
            try {
                stopped = true; // signal the thread to stop
                this.interrupt();
                // Waits on the caller's thread until run() has left its loop.
                this.join();    // wait for thread to finish
            } catch (InterruptedException iex) {
                iex.printStackTrace();
            }
        }
    }

    public synchronized void setPeriod(long newPeriod) {
        idlePeriod = newPeriod;
    }
}
