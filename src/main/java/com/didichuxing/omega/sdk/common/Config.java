/*
 * Holds the SDK's process-wide settings and runtime state as public static fields with defaults,
 * plus supplier interfaces through which the host app can inject values. Nothing here guards
 * concurrent access, so a reader sees whatever value was last written. Some values are read only
 * once: ActivityHistory and ActivityTracker size their queues from queueCapacity during their own
 * static initialization, so later changes do not resize them. Others are read on each use, such as
 * debugMode and logcatLineCount by LogcatCollector and locationProvider by LocationInfo.
 */
package com.didichuxing.omega.sdk.common;

public class Config {
    public static boolean memoryEnabled = true;
    public static boolean cpuEnabled = true;
    public static boolean networkEnabled = true;
    public static boolean diskEnabled = true;
    public static boolean logEnabled = true;
    public static boolean fileUploadEnabled = true;
    /**
     * When true, LogcatCollector keeps only log lines that contain this process id followed by
     * "):"; when false it keeps every line it reads.
     */
    public static boolean debugMode = false;
    public static boolean verbose = false;
    public static boolean sessionTrackingEnabled = true;
    public static boolean localeEnabled = true;
    public static boolean locationEnabled = true;
    public static boolean networkMonitorEnabled = false;

    public static int retryCount = 2;
    /**
     * 10 * 1000L is 10,000 ms; the L suffix makes the product a long.
     */
    public static long connectTimeoutMs = 10 * 1000L;
    public static long requestTimeoutMs = 15 * 1000L;
    public static float sampleRate = 1.0f;

    public static boolean traceEnabled = false;
    public static boolean profileEnabled = false;
    public static boolean crashReportEnabled = true;
    public static boolean anrEnabled = false;

    public static int maxSampleCount = 60;
    public static int bufferSize = 500;
    /**
     * getRecentLogs passes this both as the logcat -t argument and as the read-loop limit, so it
     * returns at most 300 lines.
     */
    public static int logcatLineCount = 300;
    public static int maxLogSize = 1000;
    public static int maxEventCount = 1000;
    public static int maxBufferedEvents = 150;
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour, which fits in an int.
     */
    public static int sessionTimeoutMs = 1000 * 60 * 60;
    public static int threadCount = 2;
    /**
     * Read once when the activity queues are created, so assigning it afterwards has no effect on
     * them.
     */
    public static int queueCapacity = 10;
    public static int uploadMode = 1;
    public static String issueVersion = null;

    public static String sessionKey = "";
    public static String appName = "";
    public static String appLabel = null;
    public static String deviceId = "";
    public static String deviceToken = null;
    public static String userToken = null;
    public static String sessionId = null;
    public static String channel = "";
    public static String sdkVersion = "2.2.30";
    public static String buildId = "";

    public static boolean anrWatchEnabled = false;
    public static boolean dumpEnabled = false;
    public static boolean strictMode = false;
    public static boolean silentMode = false;
    public static boolean offlineMode = false;
    public static boolean initialized = false;
    public static boolean started = false;
    public static boolean paused = false;
    public static boolean initDone = false;
    public static boolean backgroundMode = false;
    public static boolean autoStart = true;

    public static int errorCounter = 0;
    public static long lastUploadTime = -1;
    public static boolean networkAvailable = false;

    public static int pendingCount = 0;
    public static long startTimeMs = 0;
    public static long maxStorageBytes = 10 * 1024 * 1024L;
    /**
     * Field initializers run in source order, so this copies the 10 * 1024 * 1024 = 10,485,760
     * byte default and keeps it even if maxStorageBytes is reassigned later.
     */
    public static long defaultMaxStorageBytes = maxStorageBytes;
    /**
     * 24 * 60 * 60 * 1000L = 86,400,000 ms, one day.
     */
    public static long uploadIntervalMs = 24 * 60 * 60 * 1000L;
    public static long heartbeatMs = 30 * 1000L;
    public static long idleTimeoutMs = 30 * 1000L;
    public static long backgroundTimeoutMs = 30 * 60 * 1000L;
    public static long pollIntervalMs = 60 * 1000L;
    public static long timeoutMs = 3000L;
    public static long tickMs = 1000L;

    public static int batchSize = 50;
    public static int maxFileCount = 10;
    public static int batchTimeoutSec = 10;
    public static int retryDelaySec = 10;
    public static int maxConcurrentUploads = 5;
    public static long maxRetryTimes = 6;

    public static boolean uploadEnabled = false;
    public static boolean wifiOnlyUpload = false;
    /**
     * 15 * 60 * 1000 = 900,000 ms, fifteen minutes, held as an int unlike the long intervals
     * around it.
     */
    public static int flushIntervalMs = 15 * 60 * 1000;
    public static long locationIntervalMs = 15 * 60 * 1000L;
    public static long logRetentionMs = 7 * 24 * 60 * 60 * 1000L;
    public static long dataRetentionMs = 7 * 24 * 60 * 60 * 1000L;

    public static double maxDurationSec = 300.0;
    public static double sampleProbability = 0.001;
    public static int cacheTtlSec = 300;
    public static long cacheDurationMs = 300 * 1000L;
    public static float maxScreenHeight = 1080f;
    public static int memoryThresholdPercent = 70;
    public static float memoryRatio = 0.38f;
    public static int minIntervalSec = 300;

    public static String uploadHost = "upload.example";
    public static String uploadUrl = "http://collector.example/sdk/upload_oom";
    public static int[] sampleLevels = {5, 10, 20};
    /**
     * final fixes only the array reference; its elements can still be reassigned.
     */
    public static final String[] reportFields = {"url", "time", "stateCode", "errorCode", "down", "up"};

    public static String deviceModel = null;

    public interface UserIdSupplier {
        String getUserId();
    }

    public interface ChannelSupplier {
        String getChannel();
    }

    public interface AppKeySupplier {
        String getAppKey();
    }

    /**
     * When Config.locationProvider is set, LocationInfo.getLocation returns this array directly in
     * place of its own {longitude, latitude} result.
     */
    public interface LocationProvider {
        double[] getLocation();
    }

    public interface BatteryProvider {
        int getLevel();
    }

    public interface ProcessNameSupplier {
        String getProcessName();
    }

    /**
     * All suppliers start null until the host assigns them.
     */
    public static UserIdSupplier userIdSupplier;
    public static ChannelSupplier channelSupplier;
    public static AppKeySupplier appKeySupplier;
    public static LocationProvider locationProvider;
    public static BatteryProvider batteryProvider;
    public static ProcessNameSupplier processNameSupplier;
}
