// Stand-in for the host's sign-in/security SDK (com.didi.sdk.security.SecurityUtil): app identity, no sign-in.
package com.didi.sdk.security;

import android.content.Context;

import com.didi.sdk.util.SystemUtil;

public final class SecurityUtil {
    private SecurityUtil() {
    }

    /** The package name, "" before SystemUtil.init. */
    public static String getAppId() {
        Context context = SystemUtil.getContext();
        return context == null ? "" : context.getPackageName();
    }

    /** The app has no sign-in: always "". */
    public static String getUserId() {
        return "";
    }
}
