/*
 * Drives DDGJMainActivity under Robolectric through the privacy consent dialog, back-key
 * navigation and exit, and the upgrade dialog that remote configuration can show at start. Each
 * test calls BusTestEnv.reset with a JSON config before startMain. Tests that skip the privacy
 * dialog store consent in CommonPrefs between those two calls. Key presses go through key, which
 * idles the main looper afterwards so fragment transactions and toasts have settled before the
 * assertions run.
 */
package com.didi.bus;

import static com.didi.bus.BusTestEnv.idle;
import static com.didi.bus.BusTestEnv.text;
import static com.didi.bus.BusTestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.didi.bus.frame.web.DGPWebFragment;
import com.didi.bus.page.about.DDGJAboutFragment;
import com.didi.bus.page.realtime.DDGJRealTimeFragment;
import com.didi.bus.util.CommonPrefs;
import com.didi.bus.util.appupgrade.DownLoadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Privacy consent, back and exit, the upgrade dialog at start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void back(DDGJMainActivity activity) {
        key(activity, KeyEvent.KEYCODE_BACK);
    }

    /**
     * Sends a down event and then an up event, as a real press would, so the test works whichever
     * of the two the activity acts on. The idle call then runs any work the press posted, such as
     * a fragment pop.
     */
    private static void key(DDGJMainActivity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /**
     * Takes the most recently created dialog and fails the test unless it is showing and its title
     * view holds the privacy-statement title. It then returns the dialog so callers can press its
     * buttons.
     */
    private static Dialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("声明与条款", text(dialog.getWindow().getDecorView(), R.id.tv_title));
        return dialog;
    }

    @Test
    public void privacyStatementShowsUntilAcceptedAndLinksToThePolicy() throws Exception {
        // Uses an empty config and no stored consent, so the privacy dialog is the first thing
        // shown.
        BusTestEnv.reset("{}");
        DDGJMainActivity activity = BusTestEnv.startMain().get();
        TextView message = privacyDialog().findViewById(R.id.tv_message);
        Spanned text = (Spanned) message.getText();
        // The message is a Spanned text whose first clickable span must cover the policy title.
        // The book-title brackets around it are stripped before the comparison.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("个人信息保护及隐私政策", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString().replaceAll("[《》]", ""));
        // Clicking the span pushes a DGPWebFragment with the policy title on top of the activity.
        links[0].onClick(message);
        idle();

        DGPWebFragment page = (DGPWebFragment) top(activity);
        assertEquals("个人信息保护及隐私政策", text(page.getView(), R.id.dgp_title_bar_title));
        WebView web = page.getView().findViewById(R.id.dgp_web_view);
        assertEquals("https://link.example/privacy", Shadows.shadowOf(web).getLastLoadedUrl().trim());
        // Closing the web page while consent is still missing brings the privacy dialog back, as
        // the next line checks.
        back(activity);

        Dialog again = privacyDialog();
        again.findViewById(R.id.tv_confirm).performClick();
        assertFalse(again.isShowing());
        assertTrue(CommonPrefs.getInstance().isPrivacyAccepted());
        // Counts the dialogs shown so far and starts a second main activity. An unchanged count
        // proves that stored consent suppresses the dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        BusTestEnv.startMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingThePrivacyStatementFinishes() throws Exception {
        BusTestEnv.reset("{}");
        DDGJMainActivity activity = BusTestEnv.startMain().get();
        // Cancelling finishes the activity and leaves consent unset.
        privacyDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(CommonPrefs.getInstance().isPrivacyAccepted());
    }

    @Test
    public void backClosesDeeperPagesThenAsksOnceMoreBeforeExit() throws Exception {
        BusTestEnv.reset("{}");
        CommonPrefs.getInstance().setPrivacyAccepted(true);
        DDGJMainActivity activity = BusTestEnv.startMain().get();
        Fragment home = top(activity);
        // Opening About hides the home fragment rather than removing it, so the same instance can
        // be shown again.
        activity.findViewById(R.id.app_about_tv).performClick();
        idle();
        assertTrue(top(activity) instanceof DDGJAboutFragment);
        assertTrue(home.isHidden());

        // The first back pops About and unhides home, leaving exactly one fragment in the manager.
        back(activity);
        assertTrue(top(activity) instanceof DDGJRealTimeFragment);
        assertFalse(home.isHidden());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        // At the root, the first back only shows the confirmation toast. The second back finishes
        // the activity and kills the process, which ShadowProcess records for this pid.
        back(activity);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void otherKeysNeitherExitNorCloseAPage() throws Exception {
        BusTestEnv.reset("{}");
        CommonPrefs.getInstance().setPrivacyAccepted(true);
        DDGJMainActivity activity = BusTestEnv.startMain().get();
        // A volume key at the root must not count as an exit press.
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.app_about_tv).performClick();
        idle();
        // The protocol entry on the About page opens a DGPWebFragment, which must stay on top
        // after a non-back key.
        top(activity).getView().findViewById(R.id.protocol_service_layout).performClick();
        idle();
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(top(activity) instanceof DGPWebFragment);
    }

    /**
     * Builds a config that turns on DDGJ_Version_upgrades with the given minimum and current
     * versions. It starts the main activity with consent already stored and returns the
     * DownLoadFragment found under its class-name tag. The result is null when no upgrade dialog
     * was added.
     */
    private static DownLoadFragment upgradeDialog(String minVersion, String version) throws Exception {
        BusTestEnv.reset("{\"DDGJ_Version_upgrades\": {\"allow\": true, \"params\": {\"min_version\": \"" + minVersion
                + "\", \"current_version\": \"" + version + "\", \"url\": \"http://127.0.0.1:9/app.apk\","
                + " \"instructions\": [\"更快\", \"更稳\"]}}}");
        CommonPrefs.getInstance().setPrivacyAccepted(true);
        DDGJMainActivity activity = BusTestEnv.startMain().get();
        return (DownLoadFragment) activity.getSupportFragmentManager().findFragmentByTag(DownLoadFragment.class.getName());
    }

    @Test
    public void newerVersionShowsUpgradeDialogClosableUnlessForced() throws Exception {
        // With the same minimum, a current version of 1.0.2 adds no dialog while 2.1 does. So the
        // current version alone decides here whether the dialog appears.
        assertNull(upgradeDialog("1.0.0", "1.0.2"));

        DownLoadFragment dialog = upgradeDialog("1.0.0", "2.1");
        View view = dialog.getView();
        assertTrue(dialog.getDialog().isShowing());
        // The title is built from the current version. The instructions array is joined with
        // newlines, so the two entries become two lines.
        assertEquals("V2.1版本更新说明", text(view, R.id.down_load_title_view));
        assertEquals("更快\n更稳", text(view, R.id.down_load_content_view));
        view.findViewById(R.id.down_load_close_view).performClick();
        idle();
        assertFalse(dialog.isAdded());

        // Raising min_version from 1.0.0 to 1.5 while current stays 2.1 hides the close button, so
        // this dialog cannot be dismissed.
        dialog = upgradeDialog("1.5", "2.1");
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.down_load_close_view).getVisibility());
    }

    @Test
    public void recreatedActivityShowsOneUpgradeDialog() throws Exception {
        // After recreate, the restored fragments and the new start together must still hold
        // exactly one DownLoadFragment, not a restored one plus a fresh one.
        DDGJMainActivity activity = (DDGJMainActivity) upgradeDialog("1.0.0", "2.1").getActivity();
        activity.recreate();
        idle();
        int dialogs = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownLoadFragment) dialogs++;
        }
        assertEquals(1, dialogs);
    }
}
