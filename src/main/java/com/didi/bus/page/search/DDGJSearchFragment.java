/*
 * Shows the bus-line search page: a keyword box, a result list, a tip area for the no-history,
 * no-result and network-error states, and a loading animation. Text edits are debounced and
 * forwarded to DDGJSearchPresenter. The presenter loads history or requests suggestions, then
 * calls back through the SearchView methods here to fill the list or show a tip. The display
 * methods first check isViewActive, so results that arrive after the page is hidden, detached or
 * finishing are dropped. Row taps go to the presenter, which records history and opens line
 * details.
 */
package com.didi.bus.page.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.bus.DDGJApplication;
import com.didi.bus.PageNavigator;
import com.didi.bus.R;
import com.didi.bus.common.SimpleTextWatcher;
import com.didi.bus.frame.BasePresenter;
import com.didi.bus.frame.BaseFragment;
import com.didi.bus.frame.navigation.INavigation;
import com.didi.bus.page.search.adapter.SearchAdapter;
import com.didi.bus.page.search.adapter.SearchItem;
import com.didi.bus.util.BusLog;
import com.didi.bus.util.KeyboardUtil;
import com.didi.bus.view.DGPAnimationImageView;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.util.SystemUtil;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.UiThreadHandler;

import java.util.List;

/**
 * 大巴线路搜索列表页Fragment
 *
 */
public class DDGJSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView {
    private Logger logger = BusLog.createLogger("DGPSearchBusLineFragment");

    private ListView lineList;
    /**
     * Nothing in this class changes it, so isDefaultMode is true and isHistoryMode is false, which
     * makes the presenter load line history.
     */
    private int searchType = 3;
    /**
     * Mirrors onHiddenChanged; while it is true, isViewActive returns false and every view update
     * is skipped.
     */
    private boolean hidden = false;
    private View resultContainer;
    private EditText searchEdit;

    private View cancelButton;
    private View clearButton;
    private View tipContainer;
    private ImageView tipImage;
    private TextView tipTitle;
    private TextView tipMsg;

    private LinearLayout loadingContainer;

    private DGPAnimationImageView loadingImage;

    /**
     * Main-thread handler used only for the debounced search, so removing all of its callbacks
     * cancels any pending search.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only the value 1 changes the result background in applyThemeBackground, and nothing in this
     * class moves it off 0.
     */
    private int themeMode = 0;

    private SearchAdapter adapter;
    private boolean hasInput;

    @Override
    protected BasePresenter createPresenter() {
        // The presenter comes from newPresenter, so a subclass can override that method to
        // supply its own.
        return newPresenter();
    }

    /**
     * 打开大巴搜索页面
     */
    public static void start(PageNavigator pageNavigator) {
        // The intent targets this fragment class, and the page opens with the up-in enter
        // animation and no other animations.
        Intent intent = new Intent(pageNavigator.context, DDGJSearchFragment.class);
        INavigation.AnimOptions opt =
                new INavigation.AnimOptions(R.anim.dgp_home_nearby_up_in, 0, 0, 0);
        pageNavigator.navigation.openPage(pageNavigator, intent, opt);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dgp_fragment_bus_line_search, container, false);
        hasInput = false;
        // Views must be bound before initListeners, because that method attaches the adapter and
        // listeners to them.
        bindViews(rootView);
        initListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        resultContainer = rootView.findViewById(R.id.search_result_container);

        // 搜索输入框
        searchEdit = rootView.findViewById(R.id.search_edit_txt);

        cancelButton = rootView.findViewById(R.id.dgp_search_cancel_btn);

        clearButton = rootView.findViewById(R.id.search_clear_txt);

        // 搜索结果列表
        lineList = rootView.findViewById(R.id.search_line_list);

        // 无结果提示view
        tipContainer = rootView.findViewById(R.id.search_tip_container);

        tipImage = rootView.findViewById(R.id.search_tip_img);

        tipTitle = rootView.findViewById(R.id.search_tip_title);

        tipMsg = rootView.findViewById(R.id.search_tip_msg);

        loadingContainer = rootView.findViewById(R.id.search_loading_container);
        loadingImage = rootView.findViewById(R.id.search_loading);
    }


    private TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // The loading state appears at once on every edit, before the debounced request runs.
            showSearchLoading();
            if (! hasInput) {
                hasInput = true;
            }
            final String keyword = s.toString().trim();
            clearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.INVISIBLE : View.VISIBLE);

            // Removing every pending message first makes this a 300 ms debounce: typing "1" then
            // "12" within 300 ms sends only "12". An empty keyword makes the presenter show
            // history instead of searching.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((DDGJSearchPresenter) presenter).onTextChanged(keyword);
                }
            }, 300);

        }
    };

    private void initListeners() {
        applyThemeBackground();
        initAdapter();

        cancelButton.setOnClickListener(this);
        // The tip area works as a retry button, but showTip makes it clickable only for the
        // network-error state.
        tipContainer.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        setHintText(searchEdit);
        KeyboardUtil.showKeyboard(searchEdit);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Once the view exists, the initial history is loaded; with the default search type this
        // is the city's line history.
        super.onViewCreated(view, savedInstanceState);
        ((DDGJSearchPresenter) presenter).loadHistory();
    }

    @Override
    public void onPause(){
        super.onPause();
        logger.debug("#onPause");
        KeyboardUtil.hideKeyboard(searchEdit);
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug("#onStop");
        KeyboardUtil.hideKeyboard(searchEdit);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        logger.debug("onDestroyView");
        // Pending debounced searches are dropped and the in-flight request is cancelled, so
        // neither reaches the presenter after the view is gone.
        handler.removeCallbacksAndMessages(null);
        ((DDGJSearchPresenter) presenter).cancelRequest();
        KeyboardUtil.hideKeyboard(searchEdit);
        hideLoading();
    }

    protected DDGJSearchPresenter newPresenter() {
        // Passes this fragment as the SearchView. The presenter's constructor casts it to
        // DDGJSearchFragment, so an override must still pass this fragment.
        return new DDGJSearchPresenter(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        logger.debug("onHiddenChanged: " + hidden);

        // Set before the checks below so that isViewActive already reflects the new state. When
        // the page is shown again with an empty box, history is reloaded.
        this.hidden = hidden;
        if (! hidden) {
            if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                ((DDGJSearchPresenter) presenter).loadHistory();
            }
        } else {
            KeyboardUtil.hideKeyboard(searchEdit);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dgp_search_cancel_btn) {
            if (isViewActive()) {
                KeyboardUtil.hideKeyboard(searchEdit);
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNavigator().navigation.goBack();
                    }
                }, 100);
            }
        } else if (id == R.id.search_tip_container) {
            // Retry after a network error; an empty keyword does nothing.
            final String keyword = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                showSearchLoading();
                ((DDGJSearchPresenter) presenter).requestSug(keyword);
            }
        } else if (id == R.id.search_clear_txt) {
            // Clearing the text fires the text watcher, which loads history after the debounce.
            searchEdit.setText("");
        }
    }
    @Override
    public Context getAppContext(){
        // Returns the application instance rather than the activity; the presenter and adapter
        // receive this context.
        return DDGJApplication.getInstance();
    }

    @Override
    public void showLines(List<SearchItem> list) {
        if (!isViewActive()) {
            return;
        }

        // A successful result also hides the loading animation and any tip, so the list is the
        // only thing shown.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        hideLoading();
        hideTipContainer();
        lineList.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // DO NOTHING
    }

    @Override
    public void showEmptyResult() {
        // An empty or failed suggestion request looks the same as a search that found nothing.
        showNoResultTip();
    }

    @Override
    public void showNoResultTip() {
        if (isViewInactive()) {
            return;
        }
        showTip(R.drawable.dgp_sug_no_result,
                getString(R.string.dgp_bus_line_search_no_result_title), "", false);
    }

    @Override
    public void showToast(int messageId) {
        if (isViewInactive()) {
            return;
        }
        ToastHelper.show(DDGJApplication.getInstance(), messageId);
    }

    @Override
    public void showNoHistory() {
        if (isViewInactive()) {
            return;
        }
        showTip(R.drawable.dgp_sug_no_history,
                getString(R.string.dgp_bus_line_search_no_history), "", false);
        setHasMore(false);
        // showTip has just hidden the list; it is shown again under the tip with its items reset
        // to null.
        adapter.setItems(null);
        lineList.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetworkError() {
        if (isViewInactive()) {
            return;
        }
        // This is the only tip created clickable, which enables the retry in onClick.
        showTip(R.drawable.icon_load_failed,
                getString(R.string.dgp_bus_line_search_net_error_title),
                getString(R.string.dgp_bus_line_search_net_error_msg), true);
    }

    @Override
    public boolean isHistoryMode() {
        // Modes 1 and 2 make the presenter load POI history, and mode 3 makes it load line
        // history.
        return searchType == 1 || searchType == 2;
    }

    @Override
    public boolean isDefaultMode() {
        return searchType == 3;
    }

    @Override
    public boolean isViewActive() {
        // The fragment must be attached to a live activity that is not finishing and must not be
        // hidden.
        return isAdded() && getActivity() != null && !getActivity().isFinishing() && !hidden;
    }

    private void applyThemeBackground() {
        if (themeMode == 1) {
            resultContainer.setBackgroundResource(R.drawable.dgp_address_activity_background_gray);
        }
    }

    private void initAdapter() {
        adapter = new SearchAdapter(this, getAppContext());
        lineList.setAdapter(adapter);
        lineList.setOnItemClickListener(this);
        lineList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard, including the start of a drag.
                KeyboardUtil.hideKeyboard(searchEdit);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (SystemUtil.isFastDoubleClick()) {
            return;
        }
        // Header rows count in the ListView position but not in the adapter, so with one header,
        // position 3 maps to item 2.
        final int realPos = position - lineList.getHeaderViewsCount();
        
        SearchItem item = (SearchItem) adapter.getItem(realPos);
        if (item == null) {
            return;
        }

        ((DDGJSearchPresenter) presenter).onItemSelected(realPos, item);
    }

    private void setHintText(EditText target) {
        target.setHint(R.string.dgp_search_line_poi);
    }

    /**
     * Shows the tip and hides the loading state and the list; clickable decides whether tapping
     * the tip retries the search.
     */
    private void showTip(int imageResId, String title, String msg, boolean clickable) {
        tipContainer.setVisibility(View.VISIBLE);
        tipImage.setImageResource(imageResId);
        tipTitle.setText(title);
        tipMsg.setText(msg);
        tipContainer.setClickable(clickable);
        hideLoading();
        lineList.setVisibility(View.GONE);
    }

    private void hideTipContainer() {
        tipContainer.setVisibility(View.GONE);
    }

    public void showSearchLoading() {
        if (isViewInactive()) {
            return;
        }

        // Loading replaces both the tip and the list until showLines or a tip hides it again.
        hideTipContainer();
        lineList.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingImage.showAndPlay();
    }

    public void hideLoading() {
        if (isViewInactive()) {
            return;
        }

        loadingContainer.setVisibility(View.GONE);
        loadingImage.hideAndStop();
    }

    private boolean isViewInactive() {
        return !isViewActive();
    }

}
