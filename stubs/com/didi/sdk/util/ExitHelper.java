// Stand-in for the host SDK's com.didi.sdk.util.ExitHelper (press back twice to exit, process exit).
package com.didi.sdk.util;

import android.app.Activity;
import android.os.Process;
import android.os.SystemClock;

public final class ExitHelper {
    private static long lastPress;

    private ExitHelper() {
    }

    /** True on a second press within 2 s; otherwise asks for another press and returns false. */
    public static boolean confirmExit(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (lastPress != 0 && now - lastPress < 2000) {
            return true;
        }
        lastPress = now;
        ToastHelper.show(activity, "再按一次退出程序");
        return false;
    }

    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}
