/*
 * Shows the real-time home screen: a pull-to-refresh list of recommended nearby lines and stops, a
 * city label, a loading animation, an error view and a guide header. The fragment owns only views;
 * all fetching goes through the RealTimePresenter it creates, which calls back into the public
 * show, hide and loading methods. Views are bound in onViewCreated, so those callbacks can only
 * touch them after that point. A privacy dialog blocks use until it is accepted, and it is checked
 * again whenever the page returns to the top or is unhidden.
 */
package com.didi.bus.page.realtime;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.bus.PageNavigator;
import com.didi.bus.R;
import com.didi.bus.frame.BaseFragment;
import com.didi.bus.frame.BasePresenter;
import com.didi.bus.frame.trace.TraceUtil;
import com.didi.bus.common.location.LocationHelper;
import com.didi.bus.model.LatLng;
import com.didi.bus.model.MessageLinkBean;
import com.didi.bus.page.about.DDGJAboutFragment;
import com.didi.bus.page.linedetail.LineDetailLauncher;
import com.didi.bus.page.realtime.model.DGARecommendLocation;
import com.didi.bus.page.realtime.view.ErrorView;
import com.didi.bus.page.realtime.vm.RealTimeItemView;
import com.didi.bus.page.search.DDGJSearchFragment;
import com.didi.bus.util.CommonPrefs;
import com.didi.bus.util.CurrentCity;
import com.didi.bus.view.CommonDialog.DialogBuilder;
import com.didi.bus.view.ptr.DGPCubeRefreshHeader;
import com.didi.bus.vmview.base.DGPVMRecyclerView;
import com.didi.bus.vmview.impl.DefaultVMFactory;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import pl.droidsonroids.gif.GifTextView;

public class DDGJRealTimeFragment extends BaseFragment {

    private DGPVMRecyclerView<DGARecommendLocation> lineRecyclerView;
    private GuideView guideView;
    private TextView cityText;
    private GifTextView loadingView;
    private PtrFrameLayout refreshLayout;
    private ErrorView errorView;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Builds an Intent naming this fragment class with the navigator's context, and hands it to
     * the navigator's navigation to open the page.
     */
    public static void launch(PageNavigator pageNavigator) {
        Intent intent = new Intent(pageNavigator.context, DDGJRealTimeFragment.class);
        pageNavigator.navigation.startPage(pageNavigator, intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgmt_real_time, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideView = view.findViewById(R.id.guide_view);
        cityText = view.findViewById(R.id.location_city_tv);
        loadingView = view.findViewById(R.id.gif_view_loading);
        // Both the error view and the content views must be bound before the presenter calls
        // showLocations, showError or similar, because those methods dereference the fields set
        // here.
        initErrorView(view);
        initContentViews(view);
    }

    private void initErrorView(View view) {
        errorView = view.findViewById(R.id.real_time_error_view);
        errorView.setOnErrorViewClickListener(new ErrorView.OnErrorViewClickListener() {
            @Override
            public void onRefreshClick() {
                // Retry from the error view shows the loading animation, resets the label to the
                // locating text and asks for recommendations without forcing. A recent request
                // near the same place may therefore be skipped, with only the loading state
                // cleared.
                showLoading();
                cityText.setText(R.string.real_time_fgmt_locating);
                ((RealTimePresenter) presenter).requestRecommendations(false);
            }

            @Override
            public void onSearchClick() {
                DDGJSearchFragment.start(navigator);
                TraceUtil.trace("gale_p_t_dlapp_realsearch_ck");
            }

            @Override
            public void onGpsClick() {
                // Opens the system location settings screen so the user can turn location services
                // on.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
    }

    private void initContentViews(View view) {
        refreshLayout = view.findViewById(R.id.dgp_ptr_frame_layout);
        DGPCubeRefreshHeader header = new DGPCubeRefreshHeader(getContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setEnabledNextPtrAtOnce(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            // Pull-to-refresh forces a new request, which zeroes the presenter's last request time
            // and bypasses its distance check; the presenter ends the spinner through
            // finishRefresh.
            @Override
            public void onRefreshBegin(PtrFrameLayout frameLayout) {
                ((RealTimePresenter) presenter).requestRecommendations(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frameLayout, View content, View header) {
                // The pull is allowed only when the list can be pulled down from its top; the
                // recycler view is checked in place of the content view the callback passes in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frameLayout, lineRecyclerView, header);
            }
        });

        lineRecyclerView = view.findViewById(R.id.real_time_recycler_view);
        lineRecyclerView.setFactory(new DefaultVMFactory());
        lineRecyclerView.setCallback(new RealTimeItemView.RealTimeItemClickListener() {
            @Override
            public void onLocationClick(DGARecommendLocation location) {
                // Line detail needs the device position: a missing or invalid last location stops
                // the launch and shows a toast saying the location could not be obtained.
                LatLng currentLatLng = LocationHelper.getLastLocation();
                if (currentLatLng != null && currentLatLng.isValid()) {
                    // The params combine the tapped item's line id, the current city id, the fid
                    // of the shown recommendation response (null if none has arrived) and the
                    // current position.
                    LineDetailLauncher.LineDetailParams params = new LineDetailLauncher.LineDetailParams.LineDetailParamsBuilder()
                            .withLineId(location.line.lineId)
                            .withCity(CurrentCity.getCityId())
                            .withFid(((RealTimePresenter) presenter).getRecommendFid())
                            .withLocation(currentLatLng)
                            .build();
                    LineDetailLauncher.openLineDetail(navigator, params);
                    TraceUtil.trace("gale_p_t_dlapp_realnearstation_ck");
                } else {
                    showToast("获取位置信息失败");
                }
            }
        });
        view.findViewById(R.id.app_about_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DDGJAboutFragment.launch(navigator);
                TraceUtil.trace("gale_p_t_dlapp_realus_ck");
            }
        });
        view.findViewById(R.id.dga_home_search_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDGJSearchFragment.start(navigator);
                TraceUtil.trace("gale_p_t_dlapp_realsearch_ck");
            }
        });
    }

    @Override
    public void onResumeAtTop() {
        super.onResumeAtTop();
        showPrivacyDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showPrivacyDialog();
        }
    }

    /**
     * 用户隐私协议
     */
    private void showPrivacyDialog() {
        // A stored accepted flag ends the check at once. Otherwise a new dialog is built and shown
        // each time this runs, so every resume at top or unhide while still unaccepted shows one.
        boolean accepted = CommonPrefs.getInstance().isPrivacyAccepted();
        if (accepted) {
            return;
        }
        String privacyMessage = getString(R.string.dgp_privacy_message);
        final MessageLinkBean link = new MessageLinkBean(privacyMessage, 26, 39, "https://link.example/privacy ", "个人信息保护及隐私政策");
        // The dialog is not cancelable, so it closes only through its buttons. Refusing dismisses
        // it and finishes the host activity; accepting stores the accepted flag so later checks
        // return early.
        Dialog dialog = new DialogBuilder(getContext())
                .setTitle("声明与条款")
                .setLinkMessage(link)
                .setCancelButton("不同意并退出", (cancelDialog, which) -> {
                    cancelDialog.dismiss();
                    getActivity().finish();
                })
                .setConfirmButton("已阅读并同意", (confirmDialog, which) -> {
                    CommonPrefs.getInstance().setPrivacyAccepted(true);
                    confirmDialog.dismiss();
                })
                .setCancelable(false).create();
        dialog.show();
    }

    /**
     * Ends the pull-to-refresh animation; the presenter calls it through its loading reset after a
     * request finishes or is skipped.
     */
    public void finishRefresh() {
        refreshLayout.refreshComplete();
    }
    /**
     * Factory used by createPresenter; a subclass can override it to supply another presenter.
     */
    protected RealTimePresenter newPresenter() {
        return new RealTimePresenter(this);
    }

    /**
     * Replaces the list contents, shows the list, hides the error view and sets the label to the
     * current city name, which the presenter updates from successful recommendation responses.
     */
    public void showLocations(List<DGARecommendLocation> locations) {
        cityText.setText(CurrentCity.getCityName());
        refreshLayout.setVisibility(View.VISIBLE);
        errorView.hide();
        lineRecyclerView.updateData(locations);
    }

    /**
     * An empty result and a failed request share one screen: a null message is passed on to the
     * connection-failed error.
     */
    public void showEmptyResult() {
        showError(null);
    }

    /**
     * When the list already has items, the old data stays on screen and only a toast appears.
     * Otherwise the list is hidden, the label shows the locate-failed text and the error view
     * shows the connection-failed type.
     */
    public void showError(String msg) {
        if (hasExistingData()) return;

        cityText.setText(R.string.real_time_fgmt_locate_failed);
        refreshLayout.setVisibility(View.GONE);
        errorView.showError(ErrorView.ERROR_TYPE_CONNECT_FAILED, msg);
    }

    /**
     * Has a side effect: a true result also shows the "network error, data not updated" toast, so
     * callers that return on true rely on it for the message.
     */
    private boolean hasExistingData() {
        boolean hasData = lineRecyclerView.getAdapter() != null && lineRecyclerView.getAdapter().getItemCount() > 0;
        if (hasData) {
            showToast("网络异常，数据未更新");
        }
        return hasData;
    }

    /**
     * Unlike showError, this hides the list even when items are already shown; the presenter calls
     * it when the server answers with an empty line list.
     */
    public void showNoResultTip() {
        refreshLayout.setVisibility(View.GONE);
        errorView.showError(ErrorView.ERROR_TYPE_NO_BUS);
    }

    /**
     * Used for the presenter's errno 110 branch. The city name is still shown because the
     * presenter caches the city from that response before calling this.
     */
    public void showLocationUnavailable() {
        cityText.setText(CurrentCity.getCityName());
        refreshLayout.setVisibility(View.GONE);
        errorView.showError(ErrorView.ERROR_TYPE_NOT_OPENED);
    }

    /**
     * The reason goes straight to the error view as its error type, such as the presenter's
     * off-location or locate-failed constants. As in showError, existing list data suppresses the
     * error and shows a toast instead.
     */
    public void showLocateFailure(int reason, String msg) {
        if (hasExistingData()) return;

        cityText.setText(R.string.real_time_fgmt_locate_failed);
        refreshLayout.setVisibility(View.GONE);
        errorView.showError(reason, msg);
    }

    public void showGuideHeader() {
        guideView.show();
    }

    public void hideGuideHeader() {
        guideView.hide();
    }

    @Override
    public void showLoadingMessage(String msg) {
        // Called from presenter.onCreate before onViewCreated binds the views; the layout shows
        // the loading view from the start.
        if (errorView == null || loadingView == null) return;
        errorView.hide();
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        showLoadingMessage(null);
    }

    /**
     * INVISIBLE keeps the loading view's space in the layout, unlike GONE.
     */
    @Override
    public void dismissLoading() {
        if (loadingView == null) return;
        loadingView.setVisibility(View.INVISIBLE);
    }
}
