/*
 * Base for page fragments that pairs each page with a presenter. Two sources drive page events:
 * show and hide arrive through onHiddenChanged, and the fragment's own start, stop, resume and
 * pause are passed on only while the page is not hidden. Both sources send enter and exit tracking
 * events with the page name and a timestamp in seconds. Hide and show also reach child fragments
 * that implement PageLifecycle. The navigator is set through onNavigation, and the class owns one
 * loading dialog that it adds as a child fragment.
 */
package com.didi.bus.frame;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.didi.bus.PageNavigator;
import com.didi.bus.frame.navigation.NavigationListener;
import com.didi.bus.frame.trace.TraceUtil;
import com.didi.bus.util.BusLog;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.view.dialog.ProgressDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements PageLifecycle, NavigationListener {

    protected P presenter;
    protected PageNavigator navigator;

    /**
     * Set by hidePage and cleared by showPage. While it is true, the start, stop, resume and pause
     * callbacks are not passed on, so only show and hide drive the presenter of a hidden page.
     */
    private boolean pageHidden;
    private ProgressDialogFragment progressDialog;

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored fragment removes itself and returns before any presenter is created, so
        // presenter stays null and every later presenter call is skipped by its null check.
        if (savedInstanceState != null) {
            // 从保存的状态恢复时直接移除此 Fragment。
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }

        // createPresenter runs only while no presenter exists. It may return null, and every
        // presenter call checks for that.
        if (presenter == null) {
            presenter = createPresenter();
        }

        if (presenter != null) {
            presenter.onCreate();
        }
    }

    protected abstract P createPresenter();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hidePage();
        } else {
            showPage();
        }
    }

    @CallSuper
    @Override
    public void hidePage() {
        BusLog.lscLogger.debug("%s onHidePage", getClass().getSimpleName());

        trackPageExit();
        pageHidden = true;
        if (presenter != null) {
            presenter.onHidePage();
        }
        dispatchHideToChildren();
    }

    @CallSuper
    @Override
    public void showPage() {
        BusLog.lscLogger.debug("%s onShowPage", getClass().getSimpleName());

        trackPageEnter();
        pageHidden = false;
        if (presenter != null) {
            presenter.onShowPage();
        }
        dispatchShowToChildren();
    }

    private void trackPageEnter() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page_name", getPageName());
        // Milliseconds divided by 1000 with integer division, e.g. 12345678 ms gives 12345.
        params.put("ts", System.currentTimeMillis() / 1000L);
        TraceUtil.traceWithMap("gale_p_t_tongyong_userenter_sw", params);
    }

    private void trackPageExit() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page_name", getPageName());
        params.put("ts", System.currentTimeMillis() / 1000L);
        TraceUtil.traceWithMap("gale_p_t_tongyong_userexit_sw", params);
    }

    // 当子类需要自定义页面名称时可重写此方法
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    private void dispatchHideToChildren() {
        // Children are reached only while this fragment is added and its activity is not
        // finishing; otherwise nothing is passed on.
        if (!isPageVisible()) return;

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PageLifecycle) {
                ((PageLifecycle) fragment).hidePage();
            }
        }
    }

    private void dispatchShowToChildren() {
        if (!isPageVisible()) return;

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PageLifecycle) {
                ((PageLifecycle) fragment).showPage();
            }
        }
    }

    @Deprecated
    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        // Skipped while the page is hidden, so a hidden page does not run onStartPage when its
        // activity starts.
        if (!pageHidden) {
            onStartPage();
        }
    }

    @Deprecated
    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
        if (!pageHidden) {
            onStopPage();
        }
    }

    @Deprecated
    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        if (!pageHidden) {
            onResumeAtTop();
        }
    }

    @Deprecated
    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        if (!pageHidden) {
            onPauseAtTop();
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @CallSuper
    public void onStartPage() {
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @CallSuper
    public void onStopPage() {
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @CallSuper
    public void onResumeAtTop() {
        BusLog.lscLogger.debug("%s onResume_AtTop", getClass().getSimpleName());

        // Sends the same enter event as showPage, so a page that is shown and also resumed reports
        // an entry from both paths.
        trackPageEnter();

        if (presenter != null) {
            presenter.onResume();
        }
    }

    @CallSuper
    public void onPauseAtTop() {
        BusLog.lscLogger.debug("%s onPause_AtTop", getClass().getSimpleName());

        trackPageExit();

        if (presenter != null) {
            presenter.onPause();
        }
    }

    public boolean canShowPage() {
        // Needs both: attached to an activity that is not finishing, and not hidden.
        // showLoadingMessage uses this to decide whether the dialog may be added.
        return isPageVisible() && !pageHidden;
    }

    @Override
    public boolean isPageVisible() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public PageNavigator getNavigator() {
        return navigator;
    }

    @Override
    public void onNavigation(PageNavigator navigator) {
        this.navigator = navigator;
    }

    public String getStringRes(int resId, Object... args) {
        Context context = getContext();
        // Returns an empty string when detached, so callers do not receive null.
        return context != null ? context.getString(resId, args) : "";
    }

    public void showToast(String message) {
        Context context = getContext();
        if (context != null) {
            ToastHelper.show(context, message);
        }
    }

    public void showLoading() {
        showLoadingMessage("加载中...");
    }

    public void showLoadingMessage(String loadingMessage) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        // The message is updated even when the dialog is not added.
        progressDialog.setContent(loadingMessage, false);

        // Not added while hidden or detached, or when already added. The add runs at once, so a
        // repeated call or a following dismissLoading sees it; allowing state loss lets this run
        // after the state is saved.
        if (canShowPage() && !progressDialog.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(progressDialog, "dialog")
                    .commitNowAllowingStateLoss();
        }
    }

    public void dismissLoading() {
        // Dismisses only a dialog that is added and not hidden; the instance is kept and reused by
        // the next showLoadingMessage.
        if (progressDialog != null && progressDialog.isAdded() && !progressDialog.isHidden()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }
}
