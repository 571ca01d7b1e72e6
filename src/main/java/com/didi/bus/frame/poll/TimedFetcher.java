/*
 * Polls for results of type T. On each timer tick it first cancels any outstanding request through
 * onCancel, then issues a new one through onTick. Subclasses report results through deliver, which
 * forwards them to the callback passed to start.
 */
package com.didi.bus.frame.poll;

public abstract class TimedFetcher<T> {

    public interface Callback<T> {
        void onResult(T result);
    }

    private PeriodicTask timer = new PeriodicTask() {
        @Override
        protected void onTick() {
            // Cancel the previous request before issuing a new one
            TimedFetcher.this.onCancel();
            TimedFetcher.this.onTick();
        }
    };

    private TimedFetcher.Callback<T> callback;

    protected abstract void onTick();

    protected abstract void onCancel();

    public void start(long interval, TimedFetcher.Callback<T> cb) {
        timer.start(interval);
        callback = cb;
    }

    public void stop() {
        timer.stop();
        callback = null;
        onCancel();
    }

    protected void deliver(T result) {
        // stop clears the callback, so a result that arrives after stopping is dropped instead of
        // being delivered.
        if (callback != null) {
            callback.onResult(result);
        }
    }

}
