/*
 * Repeats onTick on the main thread's Handler. The runnable calls onTick, then reposts itself
 * after interval. The chain continues until stop removes every pending callback from that handler.
 * startWithDelay always calls stop first, so a restart never leaves two chains running at once.
 */
package com.didi.bus.frame.poll;

import android.os.Handler;
import android.os.Looper;

public abstract class PeriodicTask {

    private Handler handler;
    private Runnable task;
    private long interval = 10000;
    private volatile boolean running = false;

    {
        handler = new Handler(Looper.getMainLooper());
        task = new Runnable() {
            @Override
            public void run() {
                onTick();
                // Rescheduling only after onTick returns means the interval runs from the end of
                // one tick to the start of the next, so slow ticks stretch the period.
                handler.postDelayed(this, interval);
            }
        };
    }

    public void start(long interval) {
        startWithDelay(0, interval);
    }

    public void startWithDelay(long delay, long interval) {
        stop();
        // Non-positive intervals fall back to 10000 ms, so start(0) ticks every ten seconds.
        this.interval = interval > 0 ? interval : 10000;
        if (delay <= 0) {
            // Run at once when already on the main thread, otherwise hand over to it
            if (Looper.getMainLooper() == Looper.myLooper()) {
                task.run();
            } else {
                handler.post(task);
            }
        } else {
            handler.postDelayed(task, delay);
        }
        running = true;
    }

    public void stop() {
        // A null token clears all runnables and messages posted to this handler, including a
        // still-pending delayed first run.
        handler.removeCallbacksAndMessages(null);
        running = false;
    }

    protected abstract void onTick();

}
