/*
 * Reports the device's primary ABI and the raw text of this process's /proc/<pid>/stat file.
 */
package com.didichuxing.omega.sdk.common.env;

import android.os.Build;
import android.text.TextUtils;

import com.didichuxing.omega.sdk.common.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuInfo {
    /**
     * 获取当前设备的应用程序二进制接口
     */
    public static String getCpuAbi() {
        // Starts empty so that any exception below yields an empty string.
        String abi = "";

        try {
            int sdk = Build.VERSION.SDK_INT;
            // From Lollipop on, the first SUPPORTED_ABIS entry is the preferred ABI; older
            // releases, or an empty list, fall back to Build.CPU_ABI.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                    abi = Build.SUPPORTED_ABIS[0];
                }
            }

            if (TextUtils.isEmpty(abi)) {
                abi = Build.CPU_ABI;
            }
        } catch (Throwable ignored) {
        }
        Logger.info("CPU_ABI is:" + abi);
        return abi;
    }

    public static String getProcStat() {
        StringBuilder sbCpuInfo = new StringBuilder();
        BufferedReader reader = null;
        FileReader fr = null;
        int pid = android.os.Process.myPid();

        try {
            // The stat file is normally a single line; every line read is kept with a trailing
            // newline.
            fr = new FileReader("/proc/" + pid + "/stat");
            reader = new BufferedReader(fr, 8 * 1024);
            String line;
            while ((line = reader.readLine()) != null) {
                sbCpuInfo.append(line);
                sbCpuInfo.append("\n");
            }
        } catch (Throwable t) {
            // On failure the error is logged and whatever was read before it, possibly nothing, is
            // returned.
            Logger.error("getMyAppCPUStat fail.", t);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ignored) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return sbCpuInfo.toString();
    }
}
