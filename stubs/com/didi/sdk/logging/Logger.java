// Stand-in for the host SDK's com.didi.sdk.logging.Logger (the app's logging interface).
package com.didi.sdk.logging;

import java.util.Map;

public interface Logger {
    void debug(String msg, Object... args);

    void debug(String msg, Throwable t);

    void debug(String msg, Map<?, ?> map);

    void info(String msg, Object... args);

    void info(String msg, Throwable t);

    void info(String msg, Map<?, ?> map);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);
}
