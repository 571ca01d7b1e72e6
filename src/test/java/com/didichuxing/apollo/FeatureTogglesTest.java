/*
 * Checks that IntervalConfig's interval rate follows the toggle JSON last written to the app's
 * files directory, and falls back to 0.95 when there is no file, when the rate param has the wrong
 * type, or when the toggle is not allowed.
 */
package com.didichuxing.apollo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.didichuxing.bigdata.dp.locsdk.IntervalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The locsdk interval toggle, read through IntervalConfig from the app's toggle file (other toggles are read in their own tests). */
@RunWith(RobolectricTestRunner.class)
public class FeatureTogglesTest {

    /**
     * Each call truncates and rewrites the file, so the next read sees only this JSON; the finally
     * block closes the stream even if the write throws.
     */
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
    public void aChangedFileIsReReadAndParamsTakeTheDefaultsType() throws IOException {
        // Nothing has been written yet, so the default comes back; the 0f delta demands exact
        // float equality.
        assertEquals(0.95f, IntervalConfig.getDirectNotifyIntervalRate(), 0f);
        writeToggles("{\"locsdk_direct_notify_interval_rate\": {\"allow\": true, \"params\": {\"rate\": 0.5}}}");
        assertEquals(0.5f, IntervalConfig.getDirectNotifyIntervalRate(), 0f);
        // A string where the default is a float is expected to be ignored, giving 0.95.
        writeToggles("{\"locsdk_direct_notify_interval_rate\": {\"allow\": true, \"params\": {\"rate\": \"fast\"}}}");
        assertEquals(0.95f, IntervalConfig.getDirectNotifyIntervalRate(), 0f);
        // With allow false the 0.25 rate must not apply, even though it is well formed.
        writeToggles("{\"locsdk_direct_notify_interval_rate\": {\"allow\": false, \"params\": {\"rate\": 0.25}}}");
        assertEquals(0.95f, IntervalConfig.getDirectNotifyIntervalRate(), 0f);
    }
}
