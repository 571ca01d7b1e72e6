/*
 * Error panel for the realtime page. It inflates its own layout and shows one of six error states,
 * each with its own icon, title and hint. showError records the type, makes the panel visible and
 * sends a trace event for some types, while hide removes the panel. All clicks pass through one
 * onClick to the optional OnErrorViewClickListener. The stored errorType decides whether a
 * container tap means refresh.
 */
package com.didi.bus.page.realtime.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.bus.R;
import com.didi.bus.frame.trace.TraceUtil;

public class ErrorView extends FrameLayout implements View.OnClickListener {
	
	private View searchBox;
	private ImageView icon;
	private TextView titleText;
	private TextView subText;
	private OnErrorViewClickListener listener;
	private int errorType;
	private Button gpsButton;

	public ErrorView(@NonNull Context context) {
		super(context);
		initView(context);
	}

	public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Each constructor calls this method, so the child views exist before any showError call. The
	 * search box, container and gps button all report to this view's onClick.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_real_time_error, this);
		searchBox = findViewById(R.id.real_time_error_search_box);
		icon = findViewById(R.id.real_time_error_iv);
		titleText = findViewById(R.id.real_time_error_tv);
		subText = findViewById(R.id.real_time_error_sub_tv);
		gpsButton = findViewById(R.id.real_time_gps_btn);
		View container = findViewById(R.id.real_time_error_container);
		searchBox.setOnClickListener(this);
		container.setOnClickListener(this);
		gpsButton.setOnClickListener(this);
	}
	
	/**
	 * 错误类型
	 */
	public static final int ERROR_TYPE_NO_BUS 	  		= 1;
	public static final int ERROR_TYPE_NOT_OPENED 		= 2;
	public static final int ERROR_TYPE_LOC_FAILED 		= 3;
	public static final int ERROR_TYPE_CONNECT_FAILED 	= 4;
	public static final int ERROR_TYPE_OFF_LOCATION  	= 5;
	public static final int ERROR_TYPE_LOC_AOI  		= 6;
	
	/**
	 * 显示提示文案
	 *
	 * @param type    类型
	 * @param message 显示文案
	 */
	public void showError(int type, String message) {
		this.errorType = type;
		setVisibility(VISIBLE);
        // Every call hides the gps button first; only the location-failed branch shows it again.
        gpsButton.setVisibility(GONE);
		// num is the traced value. It is 2 for no bus and 3 for not opened, and it stays 4 for the
		// three location types. Connection failure and unknown types set it to 0, which skips the
		// trace.
		int num = 4;
		if (type == ERROR_TYPE_NO_BUS) {
			num = 2;
			searchBox.setVisibility(VISIBLE);
			icon.setImageResource(R.drawable.icon_no_bus);
			titleText.setText(message == null ? "附近暂无公交" : message);
			subText.setVisibility(GONE);
		} else if (type == ERROR_TYPE_NOT_OPENED) {
			num = 3;
			// INVISIBLE keeps the search box's space in the layout, unlike GONE.
			searchBox.setVisibility(INVISIBLE);
			icon.setImageResource(R.drawable.icon_no_open_city);
			titleText.setText(message == null ? "当前城市未开通" : message);
			subText.setVisibility(GONE);
		} else if (type == ERROR_TYPE_CONNECT_FAILED) {
			num = 0;
			searchBox.setVisibility(INVISIBLE);
			icon.setImageResource(R.drawable.icon_load_failed);
			titleText.setText(message == null ? "请检查网络" : message);
			subText.setVisibility(VISIBLE);
			subText.setText("点击刷新");
		} else if (type == ERROR_TYPE_LOC_FAILED) {
			searchBox.setVisibility(INVISIBLE);
			icon.setImageResource(R.drawable.icon_loc_failed);
			titleText.setText(message == null ? "城市定位失败" : message);
			subText.setVisibility(VISIBLE);
			subText.setText("请开启定位");
            gpsButton.setVisibility(VISIBLE);
		} else if (type == ERROR_TYPE_OFF_LOCATION) {
			searchBox.setVisibility(INVISIBLE);
			icon.setImageResource(R.drawable.icon_loc_failed);
			titleText.setText(message == null ? "城市定位失败" : message);
			subText.setVisibility(VISIBLE);
			subText.setText("请打开定位权限");
		} else if (type == ERROR_TYPE_LOC_AOI) {
			searchBox.setVisibility(INVISIBLE);
			icon.setImageResource(R.drawable.icon_loc_failed);
			// The title is always fixed here; the message goes into the sub text, and a null
			// message gives an empty line.
			titleText.setText("城市定位失败");
            subText.setText(message == null ? "" : message);
			subText.setVisibility(VISIBLE);
		} else {
            // An unknown type still makes the panel visible and stores the type. The icon and
            // texts stay as the previous call left them.
            num = 0;
        }

        if (num != 0) {
            TraceUtil.traceWithExtra("gale_p_t_dlapp_real_sw", "num", num);
        }
	}
	
	/**
	 * 显示提示文案
	 *
	 * @param type 类型
	 */
	public void showError(int type) {
		showError(type, null);
	}
	
	/**
	 * 隐藏
	 */
	public void hide() {
		setVisibility(GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.real_time_error_container:
				// Container taps refresh only for connection failure and AOI location errors;
				// other types ignore them.
				if (listener != null && (errorType == ERROR_TYPE_CONNECT_FAILED || errorType == ERROR_TYPE_LOC_AOI)) {
					listener.onRefreshClick();
				}
				break;
			case R.id.real_time_error_search_box:
				if (listener != null) {
					listener.onSearchClick();
				}
				break;
			case R.id.real_time_gps_btn:
                if (listener != null) {
                    listener.onGpsClick();
                }
                break;
		}
	}
	
	/**
	 * Passing null turns off all callbacks, since every click case checks for null.
	 */
	public void setOnErrorViewClickListener(OnErrorViewClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnErrorViewClickListener {
		void onRefreshClick();
		void onSearchClick();
        void onGpsClick();
	}
}
