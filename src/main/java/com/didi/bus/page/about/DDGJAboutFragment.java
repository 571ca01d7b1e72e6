/*
 * Shows the about page: the app version plus two tappable rows, a service protocol and a business
 * licence, each opening a web page. When the view is created, loadAboutConfig reads titles and
 * URLs from a remote feature switch, filling blanks with string resources and fixed links, and
 * only then does initViews put the titles on screen. Clicks pass the chosen row's title and URL to
 * the web fragment, and the back button returns through the navigator.
 */
package com.didi.bus.page.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.bus.PageNavigator;
import com.didi.bus.R;
import com.didi.bus.frame.BaseFragment;
import com.didi.bus.frame.BasePresenter;
import com.didi.bus.frame.web.DGPWebFragment;
import com.didi.bus.frame.web.WebTitleBar;
import com.didi.bus.util.BusLog;
import com.didi.bus.util.VersionUtil;
import com.didichuxing.apollo.sdk.FeatureCenter;
import com.didichuxing.apollo.sdk.FeatureParams;
import com.didichuxing.apollo.sdk.FeatureValue;

public class DDGJAboutFragment extends BaseFragment implements View.OnClickListener {

    private TextView protocolTitleView;
    private TextView licenceTitleView;
    private String title;
    private String url;
    private String licenceTitle;
    private String licenceUrl;

    @Override
    protected BasePresenter createPresenter() {
        // Subclasses can override newPresenter to provide a different presenter.
        return newPresenter();
    }

    /**
     * Navigation goes through an Intent aimed at this fragment class, handed to the navigator's
     * navigation object; no extras are passed, so all content comes from the feature config.
     */
    public static void launch(PageNavigator navigator) {
        Intent intent = new Intent(navigator.context, DDGJAboutFragment.class);
        navigator.navigation.navigate(navigator, intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgmt_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, which reads title and licenceTitle; reversed, the rows would
        // be set before these fields hold any value.
        loadAboutConfig();
        initViews(view);

    }

    private void loadAboutConfig() {
        /** 2. 获取当前状态和参数 */
        FeatureValue featureValue = FeatureCenter.getFeature("ddgj_about_us");

        // 2.1 判断当前feature是否可用
        if (featureValue.isAllowed()) {

            // 2.2 access params
            FeatureParams params = featureValue.getParams();

            // Each key defaults to an empty string, so a missing key falls through to the
            // fallbacks below just like a switched-off feature.
            title = params.getString("title", "");
            url = params.getString("url", "");
            licenceTitle = params.getString("licencetitle", "");
            licenceUrl = params.getString("licenceurl", "");

            BusLog.lscLogger.info("About App : title : " + title
                    + "\t url : " + url
                    + "\t licencetitle : " + licenceTitle
                    + "\t licenceurl : " + licenceUrl);
        }

        // Each of the four values is checked on its own, so a config that supplies only some keys
        // keeps those and takes defaults for the rest.
        if (VersionUtil.isBlank(title)) {
            title = getString(R.string.protocol_service);
        }

        if (VersionUtil.isBlank(url)) {
            url = "https://short.example/JGG";
        }

        if (VersionUtil.isBlank(licenceTitle)) {
            licenceTitle = getString(R.string.business_licence);
        }

        if (VersionUtil.isBlank(licenceUrl)) {
            licenceUrl = "https://short.example/5YHl";
        }
    }

    protected AboutFragmentPresenter newPresenter() {
        return new AboutFragmentPresenter(this);
    }

    public void initViews(View container) {
        WebTitleBar titleBar = container.findViewById(R.id.dgp_title_bar);
        TextView appVersionTv = container.findViewById(R.id.app_version_tv);
        // The shown version is the literal passed here, not read from the installed package at run
        // time.
        appVersionTv.setText(getStringRes(R.string.app_version, "1.0.2"));
        titleBar.setTitle(R.string.about_app);
        titleBar.setCloseBtnVisibility(View.GONE);
        titleBar.setMoreBtnVisibility(View.GONE);

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().navigation.goBack();
            }
        });

        protocolTitleView = container.findViewById(R.id.protocol_title);
        protocolTitleView.setText(title);
        // This fragment is the click listener for both rows; onClick tells them apart by view id.
        container.findViewById(R.id.protocol_service_layout).setOnClickListener(this);

        licenceTitleView = container.findViewById(R.id.licence_title);
        licenceTitleView.setText(licenceTitle);
        container.findViewById(R.id.business_licence_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        DGPWebFragment.PageConfigModel config = new DGPWebFragment.PageConfigModel();
        // Both branches fill url, title and subPageName so the web page opens with the matching
        // heading; only these two layouts register this listener.
        if (view.getId() == R.id.protocol_service_layout) {
            config.url = url;
            config.title = title;
            config.subPageName = "AboutUs";

        } else if (view.getId() == R.id.business_licence_layout) {
            config.url = licenceUrl;
            config.title = licenceTitle;
            config.subPageName = "Licence";
        }

        DGPWebFragment.launch(getNavigator(), config);
    }
}
