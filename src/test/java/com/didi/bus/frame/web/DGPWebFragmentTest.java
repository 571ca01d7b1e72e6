/*
 * Checks that a page which turns on setBackPressListener through the JavaScript bridge receives
 * back presses as a callback instead of being closed. Turning the listener off restores the normal
 * pop. Robolectric runs no JavaScript, so the test calls the object registered as the bridge on
 * the FusionWebView directly and reads back the script the fragment evaluates.
 */
package com.didi.bus.frame.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.didi.bus.DDGJMainActivity;
import com.didi.bus.PageNavigator;
import com.didi.bus.R;
import com.didi.onehybrid.container.FusionWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page's bridge: a page that calls setBackPressListener through window.Fusion gets the back presses. */
@RunWith(RobolectricTestRunner.class)
public class DGPWebFragmentTest {

    @Test
    public void pageThatSetBackPressListenerGetsBackPresses() {
        DDGJMainActivity activity = Robolectric.buildActivity(DDGJMainActivity.class).setup().get();
        DGPWebFragment.PageConfigModel config = new DGPWebFragment.PageConfigModel();
        config.title = "线路详情";
        config.url = "https://h5.example/line";
        DGPWebFragment.launch(new PageNavigator(activity), config);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        DGPWebFragment page = (DGPWebFragment) fm.findFragmentById(R.id.container);
        FusionWebView webView = page.getView().findViewById(R.id.dgp_web_view);
        // Under Robolectric JS never runs: call the object the page sees as window.Fusion.
        FusionWebView.JsBridge bridge =
                (FusionWebView.JsBridge) shadowOf(webView).getJavascriptInterface(FusionWebView.BRIDGE_NAME);

        // The arguments are a JSON array: true turns the listener on, and "cb7" is the callback id
        // echoed into the evaluated script.
        bridge.invoke("WebTitle", "setBackPressListener", "[true, \"cb7\"]");
        pressBack(activity);
        // The press is passed to the page, so the same fragment stays in the container.
        assertSame(page, fm.findFragmentById(R.id.container));
        assertEquals("window.onFusionCallback && window.onFusionCallback(\"cb7\",[])",
                shadowOf(webView).getLastEvaluatedJavascript());

        // Turning the listener off lets the next back press pop the page.
        bridge.invoke("WebTitle", "setBackPressListener", "[false]");
        pressBack(activity);
        assertNotSame(page, fm.findFragmentById(R.id.container));
    }

    /**
     * Idles before the press so posted bridge work has run, and idles after it so the resulting
     * pop or script evaluation is complete.
     */
    private static void pressBack(DDGJMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
