/*
 * Formats a bounded history of labeled entries as a text report, one line per entry giving its
 * label, its start time and either its end time or a mark showing it never finished.
 */
package com.didichuxing.omega.sdk.common.env;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.utils.BoundedLinkedQueue;
import com.didichuxing.omega.sdk.common.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 *
 * 事件日志类
 *
 */
public class EventLog {

    /**
     * 标签缓存队列
     */
    private static BoundedLinkedQueue<Entry> history = new BoundedLinkedQueue<Entry>(Config.queueCapacity);


    /**
     * Walks the queue in iteration order and skips null slots. A null endTime ends the line with
     * "... ✘", otherwise with the formatted end time and "✔". An empty queue yields "".
     */
    public static String dump() {
        StringBuilder builder = new StringBuilder();
        for (Entry e : history) {
            if(e != null){
                builder.append(e.label).append(" ● ").append(StringUtils.formatDate(e.startTime)).append(" ➜ ");
                if (e.endTime == null) {
                    builder.append("... ✘\n");
                } else {
                    builder.append(StringUtils.formatDate(e.endTime)).append(" ✔\n");
                }
            }
        }
        return builder.toString();
    }

    /**
     *
     * 标签类
     *
     */
    static class Entry extends WeakReference<Object> {

        protected Entry() {
            super(null);
        }

        String label;

        Date   startTime;

        Date   endTime;

    }

}
