// Stand-in for the Apollo feature-toggle SDK (com.didichuxing.apollo.sdk.FeatureCenter): instead of a
// toggle server, the toggles come from the JSON file "apollo_toggles.json" in the app's files dir,
// {"<name>": {"allow": true, "params": {...}}}, re-read whenever the file changes.
package com.didichuxing.apollo.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FeatureCenter {
    static final String FILE_NAME = "apollo_toggles.json";

    private static Context appContext;
    private static JSONObject toggles = new JSONObject();
    private static long readModified = -1;
    private static long readLength = -1;

    private FeatureCenter() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        readModified = -1;
    }

    /** Never null: an unknown toggle, or no toggle file, is not allowed and has empty params. */
    public static synchronized FeatureValue getFeature(String name) {
        JSONObject toggle = load().optJSONObject(name);
        if (toggle == null) {
            return new FeatureValue(false, new JSONObject());
        }
        JSONObject params = toggle.optJSONObject("params");
        return new FeatureValue(toggle.optBoolean("allow"), params == null ? new JSONObject() : params);
    }

    private static JSONObject load() {
        if (appContext == null) {
            return new JSONObject();
        }
        File file = new File(appContext.getFilesDir(), FILE_NAME);
        long modified = file.lastModified();
        long length = file.length();
        if (modified == readModified && length == readLength) {
            return toggles;
        }
        readModified = modified;
        readLength = length;
        toggles = new JSONObject();
        if (!file.isFile()) {
            return toggles;
        }
        try {
            toggles = new JSONObject(readText(file));
        } catch (IOException | JSONException e) {
            Log.w("FeatureCenter", "cannot read " + file, e);
        }
        return toggles;
    }

    private static String readText(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }
}
