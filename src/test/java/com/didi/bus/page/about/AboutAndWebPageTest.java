/*
 * Starts the main activity with a toggle that gives the agreement row's title and page address,
 * accepts privacy and taps the about entry, so every test begins with the about fragment on top.
 * The tests then check the about page's texts, the two web pages it opens, the loading dialog,
 * back and close inside a web page, and the web page's error view. A WebView shadow adds
 * multi-step history moves so back can skip entries. The helpers look up the top fragment on each
 * call, because the top changes as pages open and close.
 */
package com.didi.bus.page.about;

import static com.didi.bus.BusTestEnv.idle;
import static com.didi.bus.BusTestEnv.text;
import static com.didi.bus.BusTestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.didi.bus.BusTestEnv;
import com.didi.bus.DDGJMainActivity;
import com.didi.bus.R;
import com.didi.bus.frame.web.DGPWebFragment;
import com.didi.bus.page.realtime.DDGJRealTimeFragment;
import com.didi.bus.util.CommonPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** About, web page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AboutAndWebPageTest.HistoryWebView.class)
public class AboutAndWebPageTest {

    /** Robolectric's WebView keeps a history but answers no canGoBackOrForward and moves one step at most. */
    @Implements(WebView.class)
    public static class HistoryWebView extends ShadowWebView {
        /**
         * Adds steps to the current index and accepts the result only inside the list. For
         * example, current index 4 with steps -3 gives 1, which is allowed in a list of five;
         * steps -5 gives -1, which is refused.
         */
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            WebBackForwardList list = copyBackForwardList();
            int index = list.getCurrentIndex() + steps;
            return index >= 0 && index < list.getSize();
        }

        @Implementation
        protected void goBackOrForward(int steps) {
            // Each negative step becomes one goBack. For zero or positive steps the loop does not
            // run, so forward moves leave the history unchanged.
            for (int i = 0; i > steps; i--) goBack();
        }
    }

    private DDGJMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The agreement row's title and the address its page loads in the first test both come
        // from these toggle params.
        BusTestEnv.reset("{\"ddgj_about_us\": {\"allow\": true, \"params\": {\"title\": \"出行服务协议\","
                + " \"url\": \"https://h5.example/agreement\"}}}");
        CommonPrefs.getInstance().setPrivacyAccepted(true);
        activity = BusTestEnv.startMain().get();
        // Clicking the about entry and idling puts the about fragment on top before each test.
        activity.findViewById(R.id.app_about_tv).performClick();
        idle();
    }

    private void back() {
        // Sends a full back press, down then up, to the activity itself. It then idles the main
        // looper so any fragment pop is applied before the next assertion.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private WebView webView() {
        // Looks inside whatever fragment is on top, so it finds the web view only while a web page
        // is shown.
        return top(activity).getView().findViewById(R.id.dgp_web_view);
    }

    private void openAgreement() {
        top(activity).getView().findViewById(R.id.protocol_service_layout).performClick();
        idle();
    }

    @Test
    public void aboutShowsVersionAndOpensItsPages() {
        // The view is kept and reused after each return, which relies on back restoring this same
        // fragment instance, as assertSame checks.
        DDGJAboutFragment about = (DDGJAboutFragment) top(activity);
        View view = about.getView();
        assertEquals("版本 V1.0.2", text(view, R.id.app_version_tv));
        assertEquals("关于我们", text(view, R.id.dgp_title_bar_title));
        assertEquals("出行服务协议", text(view, R.id.protocol_title));
        assertEquals("营业执照", text(view, R.id.licence_title));

        openAgreement();
        assertEquals("出行服务协议", text(top(activity).getView(), R.id.dgp_title_bar_title));
        assertEquals("https://h5.example/agreement", shadowOf(webView()).getLastLoadedUrl());
        back();
        assertSame(about, top(activity));

        view.findViewById(R.id.business_licence_layout).performClick();
        idle();
        assertEquals("营业执照", text(top(activity).getView(), R.id.dgp_title_bar_title));
        // This address is not in the toggles, so the licence page takes it from the app itself.
        assertEquals("https://short.example/5YHl", shadowOf(webView()).getLastLoadedUrl());
        back();
        // The title bar's back on the about page leaves it for the nearby page.
        view.findViewById(R.id.dgp_title_bar_back).performClick();
        idle();
        assertTrue(top(activity) instanceof DDGJRealTimeFragment);
    }

    @Test
    public void loadingShownTwiceThenDismissedLeavesNoDialog() {
        DDGJAboutFragment about = (DDGJAboutFragment) top(activity);
        // Two shows followed by one dismiss must leave no fragment tagged "dialog".
        about.showLoading();
        about.showLoading();
        about.dismissLoading();
        idle();
        assertNull(about.getChildFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void backWalksHistorySkippingSamePageAndBlankThenCloses() {
        openAgreement();
        DGPWebFragment page = (DGPWebFragment) top(activity);
        WebView web = webView();
        View close = page.getView().findViewById(R.id.dgp_title_bar_close);
        // The close button stays hidden until the page has history to walk.
        assertEquals(View.GONE, close.getVisibility());
        // The pushed entries make the last one current, index 4. Index 3 differs from it only by
        // its fragment, and index 2 is about:blank.
        for (String url : new String[]{"https://h5.example/agreement", "https://h5.example/a", "about:blank",
                "https://h5.example/b?k=1", "https://h5.example/b?k=1#top"}) {
            shadowOf(web).pushEntryToHistory(url);
        }
        // Pushing entries loads nothing, so the page-finished callback is called by hand to let
        // the page re-check its history.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(View.VISIBLE, close.getVisibility());

        // Back from index 4 skips index 3 (same page) and index 2 (blank) and lands on index 1.
        back();
        assertEquals("https://h5.example/a", web.getUrl());
        // The title bar's back follows the same history rule, moving from index 1 to index 0.
        page.getView().findViewById(R.id.dgp_title_bar_back).performClick();
        assertEquals("https://h5.example/agreement", web.getUrl());
        // At index 0 no history is left, so back pops the web page.
        back();
        assertTrue(top(activity) instanceof DDGJAboutFragment);

        openAgreement();
        shadowOf(webView()).pushEntryToHistory("https://h5.example/agreement");
        shadowOf(webView()).pushEntryToHistory("https://h5.example/a");
        // Close leaves the web page at once, even with history still behind it.
        top(activity).getView().findViewById(R.id.dgp_title_bar_close).performClick();
        idle();
        assertTrue(top(activity) instanceof DDGJAboutFragment);
    }

    @Test
    public void loadErrorsShowTheirViewAndConnectErrorsReloadOnTapAtMostEvery3s() {
        openAgreement();
        View page = top(activity).getView();
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = page.findViewById(R.id.dgp_web_error_view);

        // A file-not-found error shows its text and loads about:blank in place of the page.
        // Tapping the error view then reloads nothing.
        client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "", web.getUrl());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("抱歉，页面不存在", text(page, R.id.dgp_web_error_text));
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        error.performClick();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        // A connect error offers a reload: the tap loads the failing address passed in and hides
        // the error view.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "", "https://h5.example/agreement");
        assertEquals("网络连接失败，点击屏幕重新加载", text(page, R.id.dgp_web_error_text));
        error.performClick();
        assertEquals("https://h5.example/agreement", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());

        // This error comes right after the reload above. The tap is ignored, so the last load
        // stays the blank page and the error view stays up.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", "https://h5.example/agreement");
        error.performClick(); // within 3 s of the last reload
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
