// Stand-in for the host SDK's com.didi.sdk.logging.LoggerFactory: loggers that write to android.util.Log.
package com.didi.sdk.logging;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> cls) {
        return getLogger(cls.getSimpleName());
    }

    public static Logger getLogger(String name) {
        return new LogcatLogger(name);
    }

    private static final class LogcatLogger implements Logger {
        private final String tag;

        LogcatLogger(String tag) {
            this.tag = tag;
        }

        private static String format(String msg, Object[] args) {
            if (args == null || args.length == 0) {
                return msg;
            }
            try {
                return String.format(Locale.US, msg, args);
            } catch (IllegalFormatException e) {
                return msg + " " + Arrays.toString(args);
            }
        }

        @Override
        public void debug(String msg, Object... args) {
            Log.d(tag, format(msg, args));
        }

        @Override
        public void debug(String msg, Throwable t) {
            Log.d(tag, msg, t);
        }

        @Override
        public void debug(String msg, Map<?, ?> map) {
            Log.d(tag, msg + " " + map);
        }

        @Override
        public void info(String msg, Object... args) {
            Log.i(tag, format(msg, args));
        }

        @Override
        public void info(String msg, Throwable t) {
            Log.i(tag, msg, t);
        }

        @Override
        public void info(String msg, Map<?, ?> map) {
            Log.i(tag, msg + " " + map);
        }

        @Override
        public void warn(String msg, Object... args) {
            Log.w(tag, format(msg, args));
        }

        @Override
        public void error(String msg, Object... args) {
            Log.e(tag, format(msg, args));
        }
    }
}
