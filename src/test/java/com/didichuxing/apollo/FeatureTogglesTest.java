package com.didichuxing.apollo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.didi.bus.util.JsonUtil;
import com.didichuxing.apollo.sdk.FeatureCenter;
import com.didichuxing.apollo.sdk.FeatureParams;
import com.didichuxing.apollo.sdk.FeatureValue;
import com.didichuxing.bigdata.dp.locsdk.IntervalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The toggles behind J8 (about), J11 (upgrade) and the locsdk interval, from the app's toggle file. */
@RunWith(RobolectricTestRunner.class)
public class FeatureTogglesTest {

    private static void writeToggles(String json) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "apollo_toggles.json"));
        try {
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    @Test
    public void togglesWrittenInTheFilesDirAreRead() throws IOException {
        writeToggles("{\"DDGJ_Version_upgrades\": {\"allow\": true, \"params\": {\"current_version\": \"2.0.0\","
                + " \"url\": \"http://127.0.0.1/a.apk\", \"instructions\": [\"修复问题\", \"新功能\"]}},"
                + " \"ddgj_about_us\": {\"allow\": false, \"params\": {\"title\": \"关于\"}}}");

        FeatureValue upgrade = FeatureCenter.getFeature("DDGJ_Version_upgrades");
        assertTrue(upgrade.isAllowed());
        FeatureParams params = upgrade.getParams();
        assertEquals("2.0.0", params.getString("current_version", "1.0.2"));
        assertEquals("1.0.2", params.getString("min_version", "1.0.2"));
        // The instructions array comes as JSON text, which the upgrade dialog parses as String[].
        assertArrayEquals(new String[]{"修复问题", "新功能"},
                JsonUtil.fromJson2(params.getString("instructions", ""), String[].class));

        assertFalse(FeatureCenter.getFeature("ddgj_about_us").isAllowed());
        FeatureValue unknown = FeatureCenter.getFeature("no_such_toggle");
        assertFalse(unknown.isAllowed());
        assertEquals("def", unknown.getParams().getString("title", "def"));
    }

    @Test
    public void aChangedFileIsReReadAndParamsTakeTheDefaultsType() throws IOException {
        assertEquals(0.95f, IntervalConfig.getDirectNotifyIntervalRate(), 0f);
        writeToggles("{\"locsdk_direct_notify_interval_rate\": {\"allow\": true, \"params\": {\"rate\": 0.5}}}");
        assertEquals(0.5f, IntervalConfig.getDirectNotifyIntervalRate(), 0f);
        writeToggles("{\"locsdk_direct_notify_interval_rate\": {\"allow\": true, \"params\": {\"rate\": \"fast\"}}}");
        assertEquals(0.95f, IntervalConfig.getDirectNotifyIntervalRate(), 0f);
        writeToggles("{\"locsdk_direct_notify_interval_rate\": {\"allow\": false, \"params\": {\"rate\": 0.25}}}");
        assertEquals(0.95f, IntervalConfig.getDirectNotifyIntervalRate(), 0f);
    }
}
