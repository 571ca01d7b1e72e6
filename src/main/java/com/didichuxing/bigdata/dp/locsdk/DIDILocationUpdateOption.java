package com.didichuxing.bigdata.dp.locsdk;

/**
 * Options of one subscription: the module key and how often updates are delivered.
 */
public class DIDILocationUpdateOption {
    private String moduleKey;
    private IntervalMode interval = IntervalMode.NORMAL;

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public IntervalMode getInterval() {
        return interval;
    }

    public enum IntervalMode {
        NORMAL(3000L), LOW_FREQUENCY(9000L);

        private final long interval;

        IntervalMode(long interval) {
            this.interval = interval;
        }

        public long getInterval() {
            return interval;
        }
    }
}
