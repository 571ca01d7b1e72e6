package com.didichuxing.omega.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.Hooks;
import com.didichuxing.omega.sdk.common.record.ErrorLog;
import com.didichuxing.omega.sdk.common.record.Monitor;
import com.didichuxing.omega.sdk.common.record.Record;
import com.didichuxing.omega.sdk.common.backend.BackendThread;
import com.didichuxing.omega.sdk.common.backend.BatteryChangeReceiver;
import com.didichuxing.omega.sdk.common.backend.HourlyReporter;
import com.didichuxing.omega.sdk.common.backend.ScreenChangeReceiver;
import com.didichuxing.omega.sdk.common.env.Identity;
import com.didichuxing.omega.sdk.common.utils.Logger;
import com.didichuxing.omega.sdk.common.utils.StringUtils;
import com.didichuxing.omega.sdk.crash.CrashHandler;

import java.util.Map;
import java.util.Random;

/**
 * Omega工具类，包含对外暴露的所有方法。
 */
public class Omega {

    private static Context appContext;

    /**
     * 初始化Omega SDK
     *
     * @param context  建议context为自定义的Application
     */
    public static void init(Context context) {
        long ts = System.nanoTime();
        Log.i("omegasdk", "SDK.init v" + Config.sdkVersion + " in pid:" +
                android.os.Process.myPid() + " with enableRate:" + Config.sampleRate + ".");

        // The rate is scaled to 0..10000 and compared with a random 0..9999. E.g. a rate of 0.3
        // gives 3000, enabling about 30% of calls. A rate of 1.0 always enables.
        int enableRate = (int) (Config.sampleRate*10000.0F);
        int target = new Random().nextInt(10000);
        if (enableRate >= target) {
            Log.i("omegasdk", "YES, enable! " + enableRate + " >= " + target);
        } else {
            Log.i("omegasdk", "NO, NOT enable! " + enableRate + " < " + target);
            return;
        }

        // Sampling runs before the null and repeat checks, so a call that loses the draw returns
        // without setting appContext, and a later call draws again.
        if (context == null) {
            Log.e("omegasdk", "SDK.init context is null.");
            return;
        }
        // appContext marks completed setup; only the first sampled call with a non-null context
        // gets past here.
        if (appContext != null) {
            Log.w("omegasdk", "SDK.init called more than once.");
            return;
        }
        appContext = context;

        // set build issue if exists
        String issueVersion = StringUtils.readMetaData(context, "issue");
        // Only a non-empty "issue" meta-data entry sets the issue version.
        if (!"".equals(issueVersion)) {
            Log.i("omegasdk", "App Issue Version:" + issueVersion);
            setIssueVersion(issueVersion);
        }

        // init general tools
        Logger.init(context);
        StringUtils.init(context);
        BatteryChangeReceiver.register(context);

        //  init device info
        com.didichuxing.omega.sdk.common.env.Initializer.init(context);
        // The package name is stored as the default only when Config.deviceId is still empty,
        // so a setDeviceId call made before init is kept.
        if (!TextUtils.isEmpty(Config.deviceId)) {
            // 当有id key的时候，避免覆盖设置过的值
        } else {
            setDeviceId(com.didichuxing.omega.sdk.common.env.PackageCollector.getPackageName());
        }

        // init callbacks
        boolean isApplicationContext = (context instanceof Application);
        // Activity callbacks and AppBootstrap need an Application. A plain Context skips both but
        // still gets the screen receiver, the monitor and the backend thread.
        if (isApplicationContext) {
            com.didichuxing.omega.sdk.common.backend.ActivityCollector.registerCallbacks((Application) context);
        }
        ScreenChangeReceiver.register(context);

        // init monitor
        Monitor.init(context);

        // The crash handler is installed only when Config.networkEnabled is set; ANR tracking is
        // switched on regardless.
        if (Config.networkEnabled) {
            CrashHandler.install(context);
        }
        Config.anrEnabled = true;

        if (isApplicationContext) {
            // 注册ApplicationLifecycle监听
            com.didichuxing.omega.sdk.analysis.AppBootstrap.init((Application) context);
        }

        // The backend thread and the hourly report start last, after the receivers and the monitor
        // are in place.
        BackendThread.startThread(context);
        HourlyReporter.scheduleHourlyReport();
        if (Hooks.callback != null) {
            Hooks.callback.onEvent();
        }

        Log.d("omegasdk", "SDK.init end, take " + ((System.nanoTime() - ts) / 1000000L) + "ms");
    }

    /**
     * 指定事件Key，便于客户端将事件分类。前期请定为渠道名称。
     *
     * @param sessionKey  请约定好key，如app渠道号，这样可以方便后端汇总数据。
     */
    public static void setSessionKey(String sessionKey) {
        // Writes Config.sessionKey; setAppId below writes Identity instead.
        Config.sessionKey = sessionKey;
    }

    /**
     * 指定设备ID
     *
     * @param deviceId  设备ID
     */
    public static void setDeviceId(String deviceId) {
        // Stored in Config.deviceId, the same field init checks before storing the package
        // name.
        Config.deviceId = deviceId;
    }

    /**
     * 指定app内部版本号
     *
     * @param versionName  版本号
     */
    public static void setIssueVersion(String versionName) {
        // Stored in Config.issueVersion. init also calls this with the "issue" meta-data value.
        Config.issueVersion = versionName;
    }

    /**
     * 记录无值事件
     *
     * @param event 事件名，建议约定规范化，比如顶层事件名参考模块路径，内部事件可以约定分隔符用fragment或者下划线拼接等。
     */
    public static void trackEvent(String event) {
        // All track and record entry points end in ErrorLog.record, passing null for a missing
        // value or missing attributes.
        Omega.recordEvent(event, null, null);
    }

    /**
     * 记录带值的事件
     *
     * @param event 事件名
     * @param val   待记录的事件的附加值
     */
    public static void trackEventWithValue(String event, String val) {
        Omega.recordEvent(event, val, null);
    }

    /**
     * 记录带有附加属性的事件
     *
     * @param event 事件名
     * @param val   事件附加值，如果没有可以传入null
     * @param attrs 事件的附加属性，如果没有可以传入null
     */
    public static void recordEvent(String event, String val, Map<String, Object> attrs) {
        ErrorLog.record(event, val, attrs);
    }

    /**
     * 记录带有附加属性的事件
     *
     * @param name  事件名
     * @param attrs 事件的附加属性
     */
    public static void recordEventParams(String name, Map<String, Object> attrs) {
        ErrorLog.record(name, null, attrs);
    }

    /**
     * 发送自定义的record
     *
     * @param record  自定义的数据记录
     */
    public static void sendRecord(Record record) {
        ErrorLog.send(record);
    }

    /**
     * 丢弃指定的某一个事件。
     *
     * @param eventId  事件ID
     */
    public static void discardEvent(String eventId) {
        ErrorLog.discard(eventId);
    }

    /**
     * 设置主要身份标识
     * @param provider  主要身份标识提供者
     */
    public static void setPrimaryProvider(Config.UserIdSupplier provider) {
        // These setters only store the hook in Config or Hooks; only setInitCallback may call it.
        Config.userIdSupplier = provider;
    }

    /**
     * 设置渠道信息提供者
     * @param supplier  渠道提供者
     */
    public static void setChannelSupplier(Config.ChannelSupplier supplier) {
        Config.channelSupplier = supplier;
    }

    /**
     * 设置日志接口
     * @param logger  日志
     */
    public static void setLogger(Hooks.Logger logger) {
        Hooks.logger = logger;
    }

    /**
     * 设置初始化完成回调
     * @param callback  回调接口
     */
    public static void setInitCallback(Hooks.Callback callback) {
        Hooks.callback = callback;
        // Init may have run already: then the callback fires at once.
        if (appContext != null && callback != null) {
            callback.onEvent();
        }
    }

    /**
     * 设置设备/用户标识
     *
     * @param userId  用户标识
     */
    public static void setUserId(String userId) {
        Identity.setUserId(userId);
    }

    /**
     * 设置app区分标识
     *
     * @param appId  app区分标识
     */
    public static void setAppId(String appId) {
        Identity.setAppId(appId);
    }

}
