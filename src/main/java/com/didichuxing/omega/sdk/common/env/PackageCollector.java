/*
 * Collects app and device details as plain text: the running package's name and version,
 * user-installed apps, paired Bluetooth devices, a process's oom_adj value and Google Play
 * services version numbers. init stores the context, the package manager and this package's
 * PackageInfo in static fields. The version getters, getInstalledApps and getGmsVersionInfo read
 * those fields, so init must run first. The collecting methods catch failures and fall back to
 * empty or placeholder text instead of throwing.
 */
package com.didichuxing.omega.sdk.common.env;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.didichuxing.omega.sdk.common.record.ErrorLog;
import com.didichuxing.omega.sdk.common.utils.Logger;
import com.didichuxing.omega.sdk.common.utils.StringUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

/**
 * 应用信息收集类
 */
public class PackageCollector {

    private static Context         appContext;
    private static PackageManager  packageManager;
    // 应用包信息
    private static PackageInfo     packageInfo;
    private static String          packageName;

    public static void init(Context context) {
        // Only the first call takes effect, and later calls with another context are ignored. If
        // the lookup fails, packageInfo stays null and the version getters return their defaults.
        if (appContext == null) {
            appContext = context;
            // 初始化包信息
            packageManager = appContext.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn("PackageCollector.init fail.", e);
            }
        }
    }

    /**
     * 获取应用包名
     */
    public static String getPackageName() {
        // Caches the name on first use; this reads appContext, so init must have run.
        if (packageName == null) {
            packageName = appContext.getPackageName();
        }
        return packageName;
    }

    /**
     * 获取应用版本名称
     */
    public static String getVersionName() {
        // Returns "" when init has not run or could not load the package info.
        if (packageInfo == null) {
            return "";
        }
        return packageInfo.versionName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        // 0 stands for an unknown version when packageInfo is missing.
        if (packageInfo == null) {
            return 0;
        }
        return packageInfo.versionCode;
    }

    /**
     *
     * 获取手机里已安装的应用
     *
     */
    public static String getInstalledApps() {
        StringBuilder appsList = new StringBuilder();

        try {
            PackageManager pm = packageManager;
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
            for (PackageInfo pi : packages) {
                // Drops packages flagged FLAG_SYSTEM. Each kept app becomes a line
                // "label,packageName,versionName,firstInstallTime,lastUpdateTime", with both times
                // as raw millisecond values.
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    appsList.append(pi.applicationInfo.loadLabel(pm));
                    appsList.append(",");
                    appsList.append(pi.packageName);
                    appsList.append(",");
                    appsList.append(pi.versionName);
                    appsList.append(",");
                    appsList.append(pi.firstInstallTime);
                    appsList.append(",");
                    appsList.append(pi.lastUpdateTime);
                    appsList.append("\n");
                }
            }
        } catch (Throwable e) {
            // Any failure, including a null packageManager before init, is reported, and the lines
            // built so far are still returned.
            ErrorLog.report("getInstalledApps fail", e);
        }

        return appsList.toString();
    }

    /**
     * 获取手机上己配对蓝牙的列表
     */
    public static String getBluetoothDevices() {
        StringBuilder bluetooth = new StringBuilder();
        try {
            // The default adapter is null on devices without Bluetooth, which leads to the "dont
            // support" branch.
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

            if (ba != null) {
                Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();

                if (pairedDevices.size() > 0) {
                    // 循环遍历
                    for (BluetoothDevice bt : pairedDevices) {
                        // 把目前所有己配对的蓝牙放进一个字符串组里
                        String item = bt.getName() + "," + bt.getAddress();
                        // Each bonded device adds one "name,address" line.
                        bluetooth.append(item + "\n");
                    }
                    Logger.debug("Current Bluetooth list is: " + bluetooth.toString());
                } else {
                    Logger.debug("Have not Paired Bluetooth!");
                }

            } else {
                Logger.debug("This device dont support bluetooth!");
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
        } finally {
            // Returning from finally hands back whatever text was gathered, even when the try
            // block threw.
            return bluetooth.toString();
        }
    }

    /**
     * 获取oom_adj值
     */
    public synchronized static String getOomAdj(String pid) {
        // A null or empty pid returns "" without touching the file system.
        if (!StringUtils.isNotEmpty(pid)) {
            return "";
        }

        String oomAdj = "";
        BufferedReader reader = null;
        try {
            // Reads only the first line of the process's proc entry; for example, pid "1234" opens
            // /proc/1234/oom_adj.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/oom_adj"));
            oomAdj = reader.readLine();
        } catch (Throwable e) {
            Logger.warn("getOomAdj fail.", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // readLine gives null for an empty file, and both null and empty are turned into "".
        if (StringUtils.isNotEmpty(oomAdj)) {
            return oomAdj;
        }
        return "";
    }

    /**
     *
     * 获取gms版本信息
     *
     */
    public static String getGmsVersionInfo() {
        StringBuilder gmsVersionUpdate = new StringBuilder();
        PackageInfo info;
        try {
            // A missing package throws NameNotFoundException, and the catch then writes
            // versionCode -1 and a blank versionName.
            info = packageManager.getPackageInfo("com.google.android.gms", 0);
            gmsVersionUpdate.append("versionCode: ").append(info.versionCode).append("\n");
            gmsVersionUpdate.append("versionName: ").append(info.versionName).append("\n");
            // The client version is looked up separately, so it is reported whether or not the
            // package is installed.
            gmsVersionUpdate.append("client_version: ").append(getClientVersionCode()).append("\n");

        } catch (Throwable e) {
            // 没装google play
            gmsVersionUpdate.append("versionCode: ").append("-1").append("\n");
            gmsVersionUpdate.append("versionName: ").append(" ").append("\n");
            gmsVersionUpdate.append("client_version: ").append(getClientVersionCode()).append("\n");
        }
        return gmsVersionUpdate.toString();
    }

    /**
     * 获取google apiavailability GOOGLE_PLAY_SERVICES_VERSION_CODE
     */
    private static Object getClientVersionCode() {
        try {
            // Loading the class by name means the code needs no compile-time dependency on the
            // library. A missing class or field makes the method return the String "-1"; otherwise
            // it returns the field's value as an Object.
            Class<?> googleApiAvailability = Class
                    .forName("com.google.android.gms.common.GoogleApiAvailability");
            Field versionCodeField = googleApiAvailability.getField("GOOGLE_PLAY_SERVICES_VERSION_CODE");
            // For a static field the object argument is ignored, so passing the Class itself still
            // reads the value.
            return versionCodeField.get(googleApiAvailability);
        } catch (Exception e) {
            return "-1";
        }
    }

}
