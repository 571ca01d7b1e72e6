/*
 * Formats a bounded queue of named start/stop entries into text, one line per entry: the name, the
 * start time, then either the stop time with ✔ or "... ✘" while no stop time is set.
 */
package com.didichuxing.omega.sdk.common.env;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.utils.BoundedLinkedQueue;
import com.didichuxing.omega.sdk.common.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class ActivityHistory {
    /**
     * Capacity comes from Config.queueCapacity as read at class initialization.
     */
    private static BoundedLinkedQueue<HistoryEntry> history = new BoundedLinkedQueue(Config.queueCapacity);

    public static String dumpHistory() {
        StringBuilder sbHistory = new StringBuilder();
        Iterator iterator = history.iterator();
        while (iterator.hasNext()) {
            HistoryEntry entry = (HistoryEntry) iterator.next();
            // Null elements are skipped rather than printed.
            if (entry != null) {
                sbHistory
                        .append(entry.name)
                        .append(" ● ")
                        .append(StringUtils.formatDate(entry.startTime))
                        .append(" ➜ ");
                if (entry.stopTime == null) {
                    sbHistory.append("... ✘\n");
                } else {
                    sbHistory
                            .append(StringUtils.formatDate(entry.stopTime))
                            .append(" ✔\n");
                }
            }
        }
        return sbHistory.toString();
    }

    /**
     * The referent is null, so get() always returns null; only the name and time fields carry
     * data.
     */
    static class HistoryEntry extends WeakReference<Object> {
        String name;
        Date startTime;
        Date stopTime;

        protected HistoryEntry() {
            super(null);
        }
    }
}
