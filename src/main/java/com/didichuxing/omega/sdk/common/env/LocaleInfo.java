/*
 * Caches the default locale and a context at init; getLocaleName joins language and country with a
 * hyphen, so "en" and "US" give "en-US".
 */
package com.didichuxing.omega.sdk.common.env;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleInfo {
    private static Context context;
    private static Locale locale;

    public static void init(Context context) {
        LocaleInfo.context = context;
        locale = Locale.getDefault();
    }

    public static String getLocaleName() {
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getCountry() {
        String country = locale.getCountry();
        // An empty cached country falls back to the context's configuration locale; a failure
        // there leaves the empty value.
        if (TextUtils.isEmpty(country)) {
            try {
                Locale sysLocale = context.getResources().getConfiguration().locale;
                country = sysLocale.getCountry();
            } catch (Exception ignored) {
            }
        }
        return country;
    }
}
