/*
 * Opens the search page from the home search box and checks the suggestions for typed text,
 * opening a chosen line, the history shown afterwards, the offline tip and its retry, the case
 * without a city, and the history store's limit and de-duplication. locate gives a fix and waits
 * for nearby rows, so the city is known before searching; the no-city test skips it. tearDown
 * brings the server up again after the offline test.
 */
package com.didi.bus.page.search;

import static com.didi.bus.BusTestEnv.await;
import static com.didi.bus.BusTestEnv.idle;
import static com.didi.bus.BusTestEnv.text;
import static com.didi.bus.BusTestEnv.texts;
import static com.didi.bus.BusTestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.didi.bus.BusTestEnv;
import com.didi.bus.DDGJMainActivity;
import com.didi.bus.R;
import com.didi.bus.frame.web.DGPWebFragment;
import com.didi.bus.page.realtime.DDGJRealTimeFragment;
import com.didi.bus.page.search.model.DGPSearchLine;
import com.didi.bus.page.search.store.DGPSearchHistoryStore;
import com.didi.bus.page.search.store.entity.DGPSearchHistory;
import com.didi.bus.util.CommonPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;

import transit.TransitServer;

/** Search, and the history rules under it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SearchPageTest {

    private Application app;
    private DDGJMainActivity activity;
    private View page;
    private EditText input;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = BusTestEnv.reset("{}");
        CommonPrefs.getInstance().setPrivacyAccepted(true);
        activity = BusTestEnv.startMain().get();
    }

    @After
    public void tearDown() throws Exception {
        BusTestEnv.serverUp();
    }

    /** With a fix the city is known once the nearby lines are shown. */
    private void locate() throws Exception {
        BusTestEnv.fix(TransitServer.SAMPLE_LAT, TransitServer.SAMPLE_LNG);
        final RecyclerView rows = activity.findViewById(R.id.real_time_recycler_view);
        await(() -> rows.getChildCount() > 0);
    }

    private void openSearch() {
        activity.findViewById(R.id.dga_home_search_box).performClick();
        idle();
        // These fields come from the top fragment, so the helpers below need openSearch to have
        // run.
        page = top(activity).getView();
        input = page.findViewById(R.id.search_edit_txt);
        list = page.findViewById(R.id.search_line_list);
    }

    private String rows() {
        // A hidden list gives "", so checks fail rather than read rows that are no longer shown.
        return list.getVisibility() == View.VISIBLE ? texts(list) : "";
    }

    private void type(String text) throws Exception {
        input.setText(text);
        // After 299 ms the loading container must already be visible; the results are awaited by
        // the caller.
        shadowOf(Looper.getMainLooper()).idleFor(299, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_loading_container).getVisibility());
    }

    private int rowOf(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.search_item_name).equals(name)) return i;
        }
        // The message lists the current rows so a failure shows what was there.
        throw new AssertionError(name + " not in " + rows());
    }

    @Test
    public void suggestionsListLinesPlacesAndBannersAndChosenLineGoesToHistory() throws Exception {
        locate();
        openSearch();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard opens with the page.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals("暂无搜索历史", text(page, R.id.search_tip_title));

        type("路");
        // "路" matches both a line and a place.
        await(() -> rows().contains("2路|") && rows().contains("文三路口|"));
        type("夜间");
        await(() -> rows().contains("夜间公交出行指南|2路全天运营，夜间也可乘坐|"));
        type("2");
        await(() -> rows().startsWith("2路|"));
        // Clicks through the list with the row's view and position, as a tap on that row would.
        list.performItemClick(list.getChildAt(rowOf("2路")), rowOf("2路"), 0);
        idle();
        DGPWebFragment detail = (DGPWebFragment) top(activity);
        String url = shadowOf((WebView) detail.getView().findViewById(R.id.dgp_web_view)).getLastLoadedUrl();
        // Lines opened from suggestions carry an fid starting with "sug-", where the nearby list
        // uses "rec-".
        assertTrue(url, url.contains("line_id=L002") && url.contains("fid=sug-"));

        detail.getView().findViewById(R.id.dgp_title_bar_back).performClick();
        idle();
        // Clearing the input and waiting 300 ms shows history, with the line just opened first and
        // the tip hidden.
        page.findViewById(R.id.search_clear_txt).performClick();
        assertEquals("", input.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals("2路|", rows().substring(0, 3));
        assertEquals(View.GONE, page.findViewById(R.id.search_tip_container).getVisibility());

        // Cancel returns to the nearby page and hides the soft keyboard.
        page.findViewById(R.id.dgp_search_cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(top(activity) instanceof DDGJRealTimeFragment);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void offlineFailureShowsTipThatRetriesOnTap() throws Exception {
        locate();
        openSearch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored for the retry.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        BusTestEnv.serverDown();
        // The server is stopped and no network is active.
        shadowOf(cm).setActiveNetworkInfo(null);
        type("2");
        await(() -> texts(page.findViewById(R.id.search_tip_container)).contains("网络异常|请检查网络后点击重试|"));

        BusTestEnv.serverUp();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Tapping the tip retries the search.
        page.findViewById(R.id.search_tip_container).performClick();
        await(() -> rows().startsWith("2路|"));
    }

    @Test
    public void withoutCityNothingIsRequested() throws Exception {
        openSearch();
        // Without a fix there is no city, so after 300 ms the not-found tip shows instead of
        // results.
        input.setText("2");
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals("未找到相关线路", text(page, R.id.search_tip_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_tip_container).getVisibility());
    }

    @Test
    public void historyKeepsTheTenNewestWithoutDuplicates() throws Exception {
        DGPSearchHistoryStore store = DGPSearchHistoryStore.getInstance();
        // Adds L1 to L12, then L5 again.
        for (int i = 1; i <= 12; i++) {
            store.add(app, history("L" + i));
        }
        store.add(app, history("L5"));

        // The reset gives a new store instance, which must read what the old one saved.
        BusTestEnv.reset("{}"); // a new store reads what was saved
        List<DGPSearchHistory> lines = DGPSearchHistoryStore.getInstance().findLinesByCity(app, 1);
        StringBuilder names = new StringBuilder();
        for (DGPSearchHistory h : lines) names.append(h.line.name).append(' ');
        // Newest first: the repeated L5 moves to the front instead of being stored twice. Only ten
        // are kept, so L1 and L2 drop out.
        assertEquals("L5 L12 L11 L10 L9 L8 L7 L6 L4 L3 ", names.toString());
        // Every entry was saved under city 1, so city 2 finds none.
        assertTrue(DGPSearchHistoryStore.getInstance().findLinesByCity(app, 2).isEmpty());
    }

    private static DGPSearchHistory history(String name) {
        DGPSearchLine line = new DGPSearchLine();
        line.lineId = name;
        line.name = name;
        line.direction = "A - B";
        // City 1 for every entry, which the lookups above rely on.
        return new DGPSearchHistory(line, 1);
    }
}
