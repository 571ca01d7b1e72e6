/*
 * Hosts the app's page stack. onCreate builds one PageNavigator over this activity's fragment
 * manager, opens the real-time page and then starts the upgrade check through that same navigator.
 * Resume, stop and key events are forwarded to the navigator, which gets the first chance at each
 * key before the framework's default handling. A key release is only acted on when its press was
 * seen here first.
 */
package com.didi.bus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.didi.bus.frame.trace.TraceUtil;
import com.didi.bus.net.BusApiClient;
import com.didi.bus.page.realtime.DDGJRealTimeFragment;
import com.didi.bus.util.appupgrade.UpgradeChecker;
import com.didi.commoninterfacelib.statusbar.StatusBarHelper;
import com.didi.filedownloader.listener.OnFileDownloadStatusListener;
import com.didi.sdk.util.ExitHelper;

public class DDGJMainActivity extends FragmentActivity {

    private PageNavigator navigation;
    /**
     * Set on every key press and cleared on the next release, so onKeyUp only acts on releases
     * whose press reached this activity; a release with no press seen goes straight to the default
     * handling.
     */
    private boolean keyDownSeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StatusBarHelper.setStatusBarStyle(this, true, Color.WHITE);

        initNavigation();
        DDGJRealTimeFragment.launch(navigation);

        // 检查升级信息
        UpgradeChecker.checkUpgrade(navigation);

        onBootstrap();
    }

    private void initNavigation() {
        // The guard keeps one navigator per activity instance if this is called again.
        if (navigation == null) {
            navigation = new PageNavigator(this);
        }
    }

    @Override
    protected void onResumeFragments() {
        // super runs first so the fragments are resumed before the navigator is told.
        super.onResumeFragments();
        navigation.onResume();
    }

    @Override
    protected void onStop() {
        // The navigator is stopped before super.onStop, while its fragments have not yet been
        // stopped.
        navigation.onStop();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyDownSeen = true;

        // A true result from the navigator consumes the key; otherwise the framework's default
        // handling runs.
        if (navigation.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (navigation.onKeyLongPress(keyCode, event)) {
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (navigation.onKeyMultiple(keyCode, repeatCount, event)) {
            return true;
        }

        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!keyDownSeen) {
            return super.onKeyUp(keyCode, event);
        }
        keyDownSeen = false;

        // With a single fragment left, BACK first asks ExitHelper to confirm. A confirmed BACK
        // finishes the activity and exits the app; other keys go to the navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getFragments().size() == 1) {
            if (!ExitHelper.confirmExit(this)) {
                return true;
            }
            this.finish();
            ExitHelper.exit();
        } else {
            if (navigation.onKeyUp(keyCode, event)) {
                return true;
            }
        }

        // Any exception from super.onKeyUp is swallowed and the key is reported as unhandled
        // (false).
        boolean handled = false;
        try {
            handled = super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            // ignored
        }

        return handled;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TraceUtil.trace("gale_p_t_dlapp_app_ck");
    }

    /**
     * Routes download events for the upgrade through UpgradeChecker's proxy, which also holds the
     * navigator.
     */
    public OnFileDownloadStatusListener wrapDownloadListener(OnFileDownloadStatusListener listener) {
        return new UpgradeChecker.DownloadListenerProxy(navigation, listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // BusApiClient is reached through getInstance, so its warm-up state outlives this activity
        // unless it is reset here.
        BusApiClient.getInstance().resetWarmUp();
    }

    private void onBootstrap() {
    }
}
