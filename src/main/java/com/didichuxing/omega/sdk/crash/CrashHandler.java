/*
 * Installs a process-wide uncaught-exception handler that records crash data, then passes the
 * crash on to the handler that was the default before it. install creates the single instance,
 * which saves the previous default handler and replaces it. uncaughtException drops a
 * FinalizerWatchdogDaemon TimeoutException when network monitoring is on and dumps the heap for
 * out-of-memory errors. It then either builds and saves a CrashInfo record through handleException
 * or delegates at once. Every path except the dropped timeout ends in delegateToDefault.
 */
package com.didichuxing.omega.sdk.crash;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.record.CrashInfo;
import com.didichuxing.omega.sdk.common.record.CrashInfoFactory;
import com.didichuxing.omega.sdk.common.record.CrashStorage;
import com.didichuxing.omega.sdk.common.record.ErrorLog;
import com.didichuxing.omega.sdk.common.env.EnvInfo;
import com.didichuxing.omega.sdk.common.utils.DataTrackUtil;
import com.didichuxing.omega.sdk.common.utils.Logger;
import com.didichuxing.omega.sdk.common.utils.SharedPrefs;
import com.didichuxing.omega.sdk.common.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Crash Handler
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set once by install and kept for the life of the process.
     */
    private static CrashHandler instance;

    private final Context context;

    /**
     * May be null when no default handler existed; delegateToDefault then ends the process itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Constructing registers this object as the default handler, so it is private and reached only
     * through install.
     */
    private CrashHandler(final Context context) {
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Later calls do nothing, even with another context; the first context is kept.
     */
    public static void install(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        try {
            Logger.debug("caught a " + ex.getClass().getName() + " from " + context.getPackageName() + ".", ex);

            // This timeout is logged as an error and swallowed, so neither a crash record nor the
            // previous handler ever sees it.
            if (Config.networkMonitorEnabled && ex instanceof TimeoutException
                    && t.getName().equals("FinalizerWatchdogDaemon")) {

                Logger.print("Catch a TimeoutException, return right now");
                ErrorLog.logError("TimeoutException", ex.getClass().getName(), ex.getLocalizedMessage(), StringUtils.getStackTrace(ex), null);

                return;
            }

            // The heap goes to the DumpFiles hprof file whether or not networkEnabled is set;
            // UploadDumpService later reads the same file through DumpFiles.getHprofFile.
            if (DumpFiles.isOutOfMemory(ex)) {
                Debug.dumpHprofData(DumpFiles.getHprofFile(context).getAbsolutePath());
            }
            // With networkEnabled off, no crash record is built and the crash goes straight to the
            // previous handler.
            if (Config.networkEnabled) {
                handleException(t, ex);
            } else {
                delegateToDefault(t, ex);
            }
        } catch (Throwable e) {
            Logger.error("Crashed again in handle exception!!!", e);
            delegateToDefault(t, ex);
        }
    }

    private void handleException(Thread t, Throwable ex) {
        // This check only logs and does not return; a null ex then throws at ex.getClass(), which
        // the catch in uncaughtException turns into a delegation.
        if (t == null || ex == null) {
            Logger.print("WHY! handleException got a null Throwable.");
        }
        ErrorLog.logEvent("OMGCrash");
        //采集crash 数据
        CrashInfo crashInfo = CrashInfoFactory.create();

        if (DumpFiles.isOutOfMemory(ex)) {
            // The crash id stored under key_crash_msg_id becomes the msgid that UploadDumpService
            // attaches to uploaded hprof parts.
            new SharedPrefs(context).putString("key_crash_msg_id", crashInfo.getId());
        }

        // Once the upper_limit_crash counter passes maxBufferedEvents, the crash is still tracked
        // but not saved, and only delegation follows.
        boolean isTooMany = StringUtils.checkLimit("upper_limit_crash", Config.maxBufferedEvents);
        DataTrackUtil.trackEvent(DataTrackUtil.EventType.CRASH, crashInfo.getId(), isTooMany);
        if (isTooMany) {
            Logger.warn("crash event upper limit!");
            delegateToDefault(t, ex);
            return;
        }

        crashInfo.setClassName(ex.getClass().getName());
        // A null message is stored as an empty string.
        crashInfo.setMessage(ex.getMessage()==null?"":ex.getMessage());
        crashInfo.setExceptionType(ex.getClass().getName());
        // instanceof matches only the thrown error itself, so an OutOfMemoryError wrapped as a
        // cause gets no memory stats here.
        if (ex instanceof OutOfMemoryError) {
            Map<String, Object> memoryStats = EnvInfo.getMemoryStats();
            crashInfo.setMapSize(memoryStats.size());
            crashInfo.setAvailableMemory(EnvInfo.getAvailableMemory());
            crashInfo.setMemoryStats(memoryStats);
        }
        crashInfo.setTotalMemory(EnvInfo.getTotalMemory());
        crashInfo.setThreadCount(EnvInfo.getThreadCount());
        crashInfo.setStackTrace(StringUtils.getStackTrace(ex));
        crashInfo.setStorageInfo(EnvInfo.getStorageInfo());

        //保存到storage
        CrashStorage.save(crashInfo);
        // The counter is reset only after a successful save; the over-limit path leaves it as it
        // is.
        StringUtils.resetLimit("upper_limit_crash");

        //save hprof
        if (Config.verbose) {
            // Only in verbose mode, a second dump is written to CrashStorage's dump directory,
            // apart from the one made at the top of uncaughtException.
            HprofDumper.dumpOomHprof(t, ex, crashInfo);
        }
        //执行系统Crash
        delegateToDefault(t, ex);
    }

    public void delegateToDefault(Thread t, Throwable ex) {
        if (defaultHandler == null) {
            // System.exit(10) runs only if killProcess returns, and the log line after it only if
            // both return.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
            Logger.error("WHY!!!!!!!!!");
        } else {
            defaultHandler.uncaughtException(t, ex);
        }
    }
}
