/*
 * Builds the module's loggers, each a PrefixedLogger wrapping a LoggerFactory logger whose name
 * starts with "bus:". The static block creates three shared loggers, and createLogger builds more
 * on demand. Each PrefixedLogger passes the message through prefixMessage before forwarding the
 * call to its delegate.
 */
package com.didi.bus.util;

import android.text.TextUtils;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;

import java.util.Map;

public class BusLog {
    public final static Logger netLogger;
    public final static PrefixedLogger busLogger;
    public final static Logger lscLogger;

    static {
        netLogger = createLogger("net");
        // Built directly rather than through createLogger, because createLogger hands back this
        // very logger for an empty name.
        busLogger = new PrefixedLogger(LoggerFactory.getLogger("bus:x"));
        lscLogger = createLogger("LSC_DEBUG");
    }

    public static Logger createLogger(String name) {
        if (TextUtils.isEmpty(name)) {
            // A null or empty name shares busLogger instead of creating a new logger.
            return busLogger;
        }

        return new PrefixedLogger(LoggerFactory.getLogger("bus:" + name));
    }

    public static class PrefixedLogger implements Logger {
        private Logger delegate;
        /**
         * The ThreadLocal keeps each thread's tag separate, so a tag on one thread never reaches
         * another thread's message.
         */
        private final ThreadLocal<String> tag;

        public PrefixedLogger(Logger logger) {
            delegate = logger;
            tag = new ThreadLocal<String>();
        }

        private String prefixMessage(String msg) {
            // If this thread has a tag, it is prepended once and then removed. For example, tag
            // "map" with message "load" gives "[map] load", and the next call on that thread has
            // no prefix.
            String _tag = tag.get();
            if (_tag == null) {
                return msg;
            }
            tag.remove();
            return "[" + _tag + "] " + msg;
        }

        @Override
        public void debug(String msg, Object... args) {
            msg = prefixMessage(msg);
            delegate.debug(msg, args);
        }

        @Override
        public void debug(String msg, Throwable tr) {
            msg = prefixMessage(msg);
            delegate.debug(msg, tr);
        }

        @Override
        public void info(String msg, Object... args) {
            msg = prefixMessage(msg);
            delegate.info(msg, args);
        }

        @Override
        public void debug(String msg, Map<?, ?> map) {
            msg = prefixMessage(msg);
            delegate.debug(msg, map);
        }

        @Override
        public void info(String msg, Map<?, ?> map) {
            msg = prefixMessage(msg);
            delegate.info(msg, map);
        }

        @Override
        public void info(String msg, Throwable tr) {
            msg = prefixMessage(msg);
            delegate.info(msg, tr);
        }

        @Override
        public void warn(String msg, Object... args) {
            msg = prefixMessage(msg);
            delegate.warn(msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            msg = prefixMessage(msg);
            delegate.error(msg, args);
        }

    }
}
