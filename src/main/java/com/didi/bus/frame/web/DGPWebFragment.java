/*
 * Hosts a hybrid web page inside the page framework. A PageConfigModel from the arguments supplies
 * the title, start URL, sub-page name and close-button flag, and initViews wires the title bar and
 * a FusionWebView to it. Each navigation is offered to the presenter, then urlInterceptor, then
 * the base web client. A load error blanks the page and shows an error view, and for connection
 * errors a click reloads the newest real URL. Back, from the title bar or the BACK key, first goes
 * to a callback the page registered through WebTitleModule; otherwise it walks the web history to
 * the nearest different page, or closes the page when none is left.
 */
package com.didi.bus.frame.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.bus.PageNavigator;
import com.didi.bus.R;
import com.didi.bus.frame.BasePresenter;
import com.didi.bus.frame.BaseFragment;
import com.didi.bus.frame.web.title.WebTitleModule;
import com.didi.bus.util.VersionUtil;
import com.didi.onehybrid.container.FusionWebChromeClient;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.FusionWebViewClient;
import com.didi.onehybrid.container.HybridContainer;
import com.didi.onehybrid.container.UpdateUIHandler;
import com.didi.sdk.util.NetworkUtil;

import java.io.Serializable;

/**
 * DGP WebView 页面
 */
public class DGPWebFragment extends BaseFragment implements KeyEvent.Callback, UpdateUIHandler {

    private WebTitleBar titleBar;
    private FusionWebView webView;

    private LinearLayout errorView;
    private ImageView errorImage;
    private TextView errorText;

    /**
     * Set in onViewCreated from the "page_config" argument, and replaced by an empty model when
     * that is absent, so later code reads its fields without null checks.
     */
    private PageConfigModel pageConfig;
    private UrlInterceptor urlInterceptor = new UrlInterceptor();

    /**
     * Title-bar back follows the same order as a BACK key-up in onKeyUp: the page's own callback
     * wins, then web history, then closing the page.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dispatchBackToPage()) {
                return;
            }
            navigateBack(true);
        }
    };

    /**
     * Finishes the whole page at once, whatever web history remains.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePage();
        }
    };

    /**
     * Reload handler, attached to the error view only for connection-type errors. Clicks within
     * 3000 ms of the last accepted one are ignored.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        // Starts at 0 and is updated only after a reload is issued, so the first click always goes
        // through.
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastClickTime < 3000) {
                return;
            }
            String url = webView.getUrl();
            // onReceivedError loads about:blank over a failed page, so the current URL may be that
            // placeholder. In that case the history is searched backward for the newest entry that
            // is not about:blank.
            if (TextUtils.equals(url, "about:blank")) {
                url = "";
                WebBackForwardList backForwardList = webView.copyBackForwardList();
                // i starts at -1 and decreases while the WebView reports that many steps back. For
                // example, with the current index at 3 it checks items 2, 1 and 0.
                for (int i = -1; webView.canGoBackOrForward(i); i--) {
                    WebHistoryItem item = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() + i);
                    String itemUrl = item == null ? null : item.getUrl();
                    if (itemUrl != null && !itemUrl.equals("about:blank")) {
                        url = itemUrl;
                        break;
                    }
                }
            }
            // An empty url means no usable entry was found, so the configured start URL is loaded
            // instead.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(pageConfig.url);
            }
            // The error view is hidden as soon as the load is issued; a new error shows it again
            // through onReceivedError.
            errorView.setVisibility(View.GONE);
            lastClickTime = curTime;
        }
    };

    /**
     * newPresenter is protected and can be overridden. shouldOverrideUrlLoading casts the
     * presenter to WebUrlHandler, so any override must return that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Stores pageConfig under the "page_config" key that onViewCreated reads back from its
     * arguments; PageConfigModel is Serializable so it can travel as an extra.
     */
    public static void launch(PageNavigator navigator, PageConfigModel pageConfig) {
        Intent intent = new Intent(navigator.context, DGPWebFragment.class);
        intent.putExtra("page_config", pageConfig);
        navigator.navigation.startPage(navigator, intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dgp_fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pageConfig = (PageConfigModel) getArguments().getSerializable("page_config");
        if (pageConfig == null) {
            pageConfig = new PageConfigModel();
        }
        initViews(view);

        // When offline at creation, the connect-error view appears at once with click-to-reload,
        // even though initViews has already called loadUrl.
        if (!NetworkUtil.isNetworkAvailable(navigator.context)) {
            // 网络错误
            showErrorView(WebViewClient.ERROR_CONNECT);
        }
    }

    @Override
    protected String getPageName() {
        // For example, a subPageName of "detail" turns base name N into "N$detail"; a blank
        // subPageName keeps the base name.
        if (pageConfig != null && !VersionUtil.isBlank(pageConfig.subPageName)) {
            return super.getPageName() + "$" + pageConfig.subPageName;
        }
        return super.getPageName();
    }

    private void closePage() {
        getNavigator().navigation.finishPage();
    }

    private void initViews(View view) {
        errorView = view.findViewById(R.id.dgp_web_error_view);
        errorImage = view.findViewById(R.id.dgp_web_error_image);
        errorText = view.findViewById(R.id.dgp_web_error_text);
        titleBar = view.findViewById(R.id.dgp_web_title_bar);
        // Both buttons start hidden. onPageFinished shows the close button once the WebView has
        // history and the config allows it.
        titleBar.setCloseBtnVisibility(View.GONE);
        titleBar.setMoreBtnVisibility(View.GONE);
        titleBar.setOnBackClickListener(backClickListener);
        titleBar.setOnCloseClickListener(closeClickListener);

        if (!VersionUtil.isBlank(pageConfig.title)) {
            titleBar.setTitleName(pageConfig.title);
        }

        webView = view.findViewById(R.id.dgp_web_view);
        // Both clients receive the same webView as their hybrid container.
        webView.setWebViewClient(new WebViewHandler(webView));
        webView.setWebChromeClient(new WebChromeHandler(webView));
        webView.setUpdateUIHandler(this);
        // With a blank URL nothing is loaded and the page stays empty.
        if (!VersionUtil.isBlank(pageConfig.url)) {
            webView.loadUrl(pageConfig.url);
        }
    }

    @Override
    public void onStartPage() {
        super.onStartPage();
        // The WebView is resumed and paused together with the page's start and stop.
        webView.resume();
    }

    @Override
    public void onStopPage() {
        super.onStopPage();
        webView.pause();
    }

    @Override
    public void onResumeAtTop() {
        super.onResumeAtTop();
    }

    @Override
    public void onPauseAtTop() {
        super.onPauseAtTop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps WebViewClient error codes to an image and a text. Connection, host-lookup, proxy-auth
     * and unknown codes get the reload click. Not-found and timeout clear the click listener, so a
     * tap does nothing.
     */
    private void showErrorView(int errorCode) {
        errorView.setVisibility(View.VISIBLE);
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT: // 网络错误
            case WebViewClient.ERROR_HOST_LOOKUP: // 无法解析主机
            case WebViewClient.ERROR_PROXY_AUTHENTICATION: // 代理认证失败
                errorImage.setImageResource(R.drawable.icon_webview_error_connectfail);
                errorText.setText(R.string.webview_error_connectfail);
                errorView.setOnClickListener(reloadClickListener);
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                errorImage.setImageResource(R.drawable.icon_webview_error_notfound);
                errorText.setText(R.string.webview_error_notfound);
                errorView.setOnClickListener(null);
                break;
            case WebViewClient.ERROR_TIMEOUT:
                errorImage.setImageResource(R.drawable.icon_webview_error_busy);
                errorText.setText(R.string.webview_error_busy);
                errorView.setOnClickListener(null);
                break;
            default:
                // 默认为连接错误
                errorImage.setImageResource(R.drawable.icon_webview_error_connectfail);
                errorText.setText(R.string.webview_error_connectfail);
                errorView.setOnClickListener(reloadClickListener);
                break;
        }
    }

    protected WebUrlHandler newPresenter() {
        return new WebUrlHandler(navigator, this);
    }

    private boolean dispatchBackToPage() {
        // Returns true only when the page registered a back callback through the WebTitle module
        // and that callback has been invoked. False leaves the back handling to the caller.
        WebTitleModule webTitleModule = (WebTitleModule) webView.getModule(WebTitleModule.class);
        if (webTitleModule == null) {
            Log.d("WebTitleModule", "set  webTitleModule is null");
            return false;
        }
        if (webTitleModule.getBackPressCallback() == null) {
            Log.d("WebTitleModule", "getCallbackFunction is null");
            return false;
        }
        webTitleModule.getBackPressCallback().call();
        return true;
    }

    /**
     * Moves to the nearest earlier history entry that is a different page. When none is found and
     * backAfterNavigated is true, the page is closed.
     */
    public void navigateBack(boolean backAfterNavigated) {
        boolean goBack = false;
        // reset error view
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        // A snapshot of the history is taken. steps counts back from -1 and is passed unchanged to
        // goBackOrForward, so skipped entries are jumped over in one move.
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        String curUrl = webView.getUrl();
        int steps = -1;
        while (webView.canGoBackOrForward(steps)) {
            // curUrl never changes inside the loop, so this test gives the same answer on every
            // pass. An offline placeholder page with any history closes the page instead of going
            // back.
            if (TextUtils.equals(curUrl, "about:blank") && !NetworkUtil.isNetworkAvailable(navigator.context)) {
                // 断网状态下的空页面，中断遍历，直接关闭页面
                closePage();
                goBack = true;
                break;
            }
            WebHistoryItem item = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() + steps);
            String itemUrl = item == null ? null : item.getUrl();
            // Entries with no URL, the same URL string, or the about:blank placeholder are
            // skipped.
            if (itemUrl != null
                    && !TextUtils.equals(itemUrl, curUrl)
                    && !TextUtils.equals(itemUrl, "about:blank")) {
                // scheme/host/port/path 及参数都一致的历史记录视为同一页面，跳过
                boolean basePartEquals = false;
                Uri itemUri = Uri.parse(itemUrl);
                Uri curUri = Uri.parse(curUrl);
                basePartEquals = TextUtils.equals(itemUri.getScheme(), curUri.getScheme())
                        && TextUtils.equals(itemUri.getAuthority(), curUri.getAuthority())
                        && itemUri.getPort() == curUri.getPort()
                        && TextUtils.equals(itemUri.getPath(), curUri.getPath());
                if (basePartEquals) {
                    // Uri.getQueryParameterNames throws for non-hierarchical URIs. If that happens
                    // here, basePartEquals keeps its earlier true value and the entry is skipped.
                    try {
                        basePartEquals = itemUri.getQueryParameterNames().equals(curUri.getQueryParameterNames());
                        for (String paramName : curUri.getQueryParameterNames()) {
                            if (!TextUtils.equals(itemUri.getQueryParameter(paramName), curUri.getQueryParameter(paramName))) {
                                basePartEquals = false;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!basePartEquals) {
                    webView.goBackOrForward(steps);
                    goBack = true;
                    break;
                }
            }
            steps--;
        }

        // Nothing distinct was found and no close happened inside the loop.
        if (!goBack && backAfterNavigated) {
            // 已经是第一个页面
            closePage();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A BACK key-up is handled as back and consumed; other keys are left to the activity.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (dispatchBackToPage()) {
            return true;
        }
        navigateBack(true);
        return true;
    }

    /**
     * Key-down, long-press and multiple events are never consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    /**
     * UI update requests from the web container are accepted and ignored.
     */
    @Override
    public void updateUI(String action, Object... args) {

    }

    /**
     * Web client that routes navigations through the interception chain, shows the error view on
     * load errors, and toggles the close button after each page finishes.
     */
    class WebViewHandler extends FusionWebViewClient {

        WebViewHandler(HybridContainer client) {
            super(client);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checked in order: the presenter, then urlInterceptor, then the base client. The
            // first that returns true stops the load. presenter is cast to WebUrlHandler, the type
            // newPresenter returns.
            if ((presenter != null && ((WebUrlHandler) presenter).shouldInterceptUrl(view, url))
                    || urlInterceptor.shouldInterceptUrl(view, url)
                    || super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Before API 18 the view is cleared in place. On later versions about:blank becomes
            // the current URL, which the reload handler and navigateBack both treat as a
            // placeholder.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Android 4.3 以下使用 clearView 清空页面
                view.clearView();
            } else {
                view.loadUrl("about:blank");
            }
            showErrorView(errorCode);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The close button needs both some web history and showCloseBtn, which defaults to
            // true.
            if (DGPWebFragment.this.webView.canGoBack() && pageConfig.showCloseBtn) {
                titleBar.setCloseBtnVisibility(View.VISIBLE);
            } else {
                titleBar.setCloseBtnVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds nothing to FusionWebChromeClient beyond binding it to the fragment's web view.
     */
    class WebChromeHandler extends FusionWebChromeClient {

        WebChromeHandler(FusionWebView view) {
            super(view);
        }
    }

    /**
     * Launch parameters, serialized into the intent extra. Null title, url or subPageName are read
     * as blank and skipped by the code that uses them.
     */
    public static class PageConfigModel implements Serializable {
        public String title;
        public String url;
        public String subPageName;
        public boolean showCloseBtn = true;
    }
}
