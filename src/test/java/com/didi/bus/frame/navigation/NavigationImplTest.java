/*
 * Checks that a fragment pop posted by the search page is held while DDGJMainActivity is stopped
 * and runs once the activity resumes.
 */
package com.didi.bus.frame.navigation;

import static com.didi.bus.BusTestEnv.idle;
import static com.didi.bus.BusTestEnv.top;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.didi.bus.BusTestEnv;
import com.didi.bus.DDGJMainActivity;
import com.didi.bus.R;
import com.didi.bus.page.realtime.DDGJRealTimeFragment;
import com.didi.bus.page.search.DDGJSearchFragment;
import com.didi.bus.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NavigationImplTest {

    /** The search page's cancel closes it 100 ms later; if the user left the app meanwhile, that waits for the return. */
    @Test
    public void operationsWhileStoppedRunOnResume() throws Exception {
        BusTestEnv.reset("{}");
        CommonPrefs.getInstance().setPrivacyAccepted(true);
        ActivityController<DDGJMainActivity> controller = BusTestEnv.startMain();
        DDGJMainActivity activity = controller.get();
        activity.findViewById(R.id.dga_home_search_box).performClick();
        idle();
        // Cancel posts the page's close to run 100 ms later.
        top(activity).getView().findViewById(R.id.dgp_search_cancel_btn).performClick();

        // Pauses, stops and saves state before those 100 ms pass, so the close falls due after
        // state has been saved.
        controller.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // Once the delay has passed, the search page is still on top because the close has not
        // run.
        assertTrue(top(activity) instanceof DDGJSearchFragment);

        // After restart and resume, the held close runs and the home fragment is on top and
        // visible again.
        controller.restart().resume();
        idle();
        assertTrue(top(activity) instanceof DDGJRealTimeFragment);
        assertTrue(top(activity).isVisible());
    }
}
