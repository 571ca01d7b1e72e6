/*
 * Shows an upgrade dialog with release notes and a button that downloads the new package, with the
 * download's progress shown inside the dialog. showUpgrade builds the fragment, inflates and binds
 * its views right away, and packs the upgrade details into the arguments. onCreateView then
 * applies those arguments through bindData and returns the view that was inflated earlier. Tapping
 * the action button passes a status listener to UpgradeChecker.startDownload. downloadListener
 * then updates the progress bar, the percentage text and the button as the download runs,
 * completes or fails.
 */
package com.didi.bus.util.appupgrade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.didi.bus.DDGJMainActivity;
import com.didi.bus.PageNavigator;
import com.didi.bus.R;
import com.didi.bus.util.BusLog;
import com.didi.bus.util.JsonUtil;
import com.didi.filedownloader.DownloadTask;
import com.didi.filedownloader.listener.FileDownloadStatusAdapter;
import com.didi.filedownloader.listener.OnFileDownloadStatusListener;

import java.util.Locale;

public class DownLoadFragment extends DialogFragment {
    /**
     * Inflated in create, before the fragment is attached, and returned as-is by onCreateView;
     * every other view field is looked up from it.
     */
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView actionButton;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Copied from the arguments in bindData and read by startDownload on every tap, retries
     * included.
     */
    private String downloadUrl;

    /**
     * Set only through create, so an instance that the system recreates has it null, which
     * onCreate checks.
     */
    private PageNavigator host;

    /**
     * A cancel value of true marks an optional update and shows the close button; false hides it,
     * so downloading is the only action left.
     */
    public static void showUpgrade(PageNavigator host, boolean cancel,
                                   String version, String content, String downloadUrl) {
        DownLoadFragment fragment = create(host);
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancel", cancel);
        bundle.putString("version", version);
        bundle.putString("content", content);
        bundle.putString("url", downloadUrl);
        fragment.setArguments(bundle);
        host.navigation.showFragment(fragment);
    }

    private static DownLoadFragment create(PageNavigator host) {
        DownLoadFragment fragment = new DownLoadFragment();
        fragment.host = host;
        // Views are bound with the host's context here rather than in onCreateView, so the fields
        // exist before any lifecycle call.
        fragment.bindViews(host.context);
        // Back presses and outside taps cannot dismiss the dialog; the close button, through host
        // navigation, is the only way out.
        fragment.setCancelable(false);
        return fragment;
    }

    private void bindViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.fgmt_down_load, null);
        titleView = rootView.findViewById(R.id.down_load_title_view);
        contentView = rootView.findViewById(R.id.down_load_content_view);
        actionButton = rootView.findViewById(R.id.down_load_btn);
        closeButton = rootView.findViewById(R.id.down_load_close_view);
        progressBar = rootView.findViewById(R.id.down_load_progress_bar);
        progressText = rootView.findViewById(R.id.down_load_progress_tv);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system recreates has no host or views, and the activity shows a new dialog.
        if (host == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog; then no view is returned
        // and bindData does not run.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestWindowFeature must come before any content is added, which is why it runs
            // here, before the view is returned.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
            bindData();
            return rootView;
        }
        return null;
    }

    private void bindData() {
        Bundle data = getArguments();
        //需要考虑当前是强制更新还是可选更新
        boolean cancel = data.getBoolean("cancel");
        closeButton.setVisibility(cancel ? View.VISIBLE : View.GONE);
        //title
        String version = data.getString("version");
        titleView.setText(String.format("V%s版本更新说明", version));
        //content
        String content = data.getString("content");
        // content is a JSON array of strings; for example ["Fix A","Add B"] becomes "Fix A\nAdd
        // B". A null or empty result clears the text.
        String[] contentArr = JsonUtil.fromJson(content, String[].class);
        if (contentArr != null && contentArr.length > 0) {
            for (int i = 0; i < contentArr.length; i++) {
                if (i > 0) {
                    contentView.append("\n");
                }
                contentView.append(contentArr[i]);
            }
        } else {
            contentView.setText("");
        }
        downloadUrl = data.getString("url");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button stops a second tap from starting another download;
                // downloadListener shows it again on completion or failure.
                actionButton.setVisibility(View.INVISIBLE);
                startDownload();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigation.removeFragment(DownLoadFragment.this);
            }
        });
    }

    private void startDownload() {
        OnFileDownloadStatusListener listener = null;
        // The main activity may wrap downloadListener; if it returns null, or the activity is of
        // another type, DownloadListenerProxy is used instead, which records the finished file
        // before forwarding.
        if (getActivity() != null && getActivity() instanceof DDGJMainActivity) {
            listener = ((DDGJMainActivity) getActivity()).wrapDownloadListener(downloadListener);
        }
        if (listener == null) {
            listener = new UpgradeChecker.DownloadListenerProxy(host, downloadListener);
        }
        UpgradeChecker.startDownload(downloadUrl, listener);
    }

    FileDownloadStatusAdapter downloadListener = new FileDownloadStatusAdapter() {

        @Override
        public void onFileDownloadStatusDownloading(DownloadTask task, float speed, long remain) {
            // Percentage equals downloaded*100/total, worked in long arithmetic; for example,
            // 3,000,000 of 12,000,000 bytes gives 25. The text then reads back the bar's clamped
            // value.
            progressBar.setProgress((int) (task.getDownloadedSize() * 100L / task.getTotalSize()));
            progressText.setText(String.format(Locale.getDefault(), "%d%%", progressBar.getProgress()));
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadTask task) {
            BusLog.lscLogger.info("onFileDownloadStatusCompleted");
            if (getActivity() != null) {
                // The button reappears with the update label after one second, but only if the
                // fragment still has an activity when the download completes.
                com.didi.sdk.util.UiThreadHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText("一键更新");
                    }
                }, 1000L);
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadTask task, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
            BusLog.lscLogger.info("onFileDownloadStatusFailed");
            // The retry label reuses the same click handler, so tapping it calls startDownload
            // again with the same URL.
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("更新失败，点击重试");
        }
    };
}
