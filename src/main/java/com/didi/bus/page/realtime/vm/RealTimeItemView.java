/*
 * Renders one recommended-stop row. bindData takes the RealTimeItemModel built by
 * RealTimeItemConverter and sets the visibility, text and color of each view from it, using the
 * views looked up in initViews. A tap on the row hands the model's source record to the model's
 * callback, but only when that callback is a RealTimeItemClickListener.
 */
package com.didi.bus.page.realtime.vm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.bus.R;
import com.didi.bus.page.realtime.model.DGARecommendLocation;
import com.didi.bus.util.BusLog;
import com.didi.bus.util.VersionUtil;
import com.didi.bus.util.spannable.SpanBuilder;
import com.didi.bus.view.DGPRectBgTextView;
import com.didi.bus.vmview.base.DGPBaseVM;
import com.didi.bus.vmview.base.DGPVMRecyclerView;
import com.didi.bus.vmview.base.VMItemView;

/**
 * Des：实时公交 - 首页推荐站点item
 */
public class RealTimeItemView extends VMItemView {
    /**
     * Replaced on every bindData and read by the click listener at tap time, so a tap acts on the
     * most recently bound item.
     */
    private RealTimeItemModel model;

    private DGPRectBgTextView lineNameView;
    private TextView startStopView;
    private TextView endStopView;
    private TextView departureView;
    private TextView etaView;
    private View etaIcon;
    private ImageView stopArrow;

    public RealTimeItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_real_time_home_item;
    }

    @Override
    protected void initViews() {
        // The same root view gets the click listener in initListeners, so the whole row shows
        // press feedback and acts as the tap target.
        findViewById(R.id.real_time_item_root).setBackground(getResources().getDrawable(R.drawable.dgp_default_list_selector));

        lineNameView = findViewById(R.id.line_name_tv);
        startStopView = findViewById(R.id.start_stop_name_tv);
        endStopView = findViewById(R.id.end_stop_name_tv);
        departureView = findViewById(R.id.departure_stop_name_tv);
        etaView = findViewById(R.id.eat_tv);
        etaIcon = findViewById(R.id.eta_icon);
        stopArrow = findViewById(R.id.stop_arrow);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.real_time_item_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are dropped unless the callback implements RealTimeItemClickListener.
                // model.data is cast to DGARecommendLocation, the type the converter passes to the
                // model's constructor.
                if (model.callback != null && (model.callback instanceof RealTimeItemClickListener)) {
                    ((RealTimeItemClickListener) model.callback).onLocationClick((DGARecommendLocation) model.data);
                }
            }
        });
    }

    @Override
    public void bindData(DGPBaseVM baseViewModel) {
        model = (RealTimeItemModel) baseViewModel;
        lineNameView.setVisibility(VersionUtil.isBlank(model.mLineName) ? GONE : VISIBLE);
        lineNameView.setText(model.mLineName);
        lineNameView.setColor(model.mLineNameBGColor);

        // The arrow between the two end stops appears only when both names are non-blank.
        stopArrow.setVisibility((VersionUtil.isBlank(model.mStartStopName) || VersionUtil.isBlank(model.mEndStopName)) ? GONE : VISIBLE);
        startStopView.setText(model.mStartStopName);

        endStopView.setText(model.mEndStopName);

        departureView.setVisibility(VersionUtil.isBlank(model.mDepartureStopName) ? GONE : VISIBLE);
        // The suffix is empty when distance is not positive; a stop "A" at 152 gives "A(距您152m)".
        departureView.setText(String.format("%s%s",model.mDepartureStopName,model.getDistanceText()));

        // eta Data
        if (model.mETA != null) {
            BusLog.busLogger.debug(this.toString());
            BusLog.busLogger.debug("Line: %s %s", model.mLineName, model.mETA.toString());

            // For zero or negative minutes, the ETA text is shown alone in its own color. The icon
            // becomes INVISIBLE rather than GONE, so it still holds its space in the layout.
            if (model.mETA.minutes <= 0) {
                etaView.setText(model.mETA.text);
                etaView.setTextColor(model.mETA.color);
                etaIcon.setVisibility(View.INVISIBLE);
            } else {
                // 补上颜色
                String etaText = model.mETA.etaTime;
                // etaTime is preferred; when it is blank, the text is built from minutes and text,
                // so 5 and "min" give "5min". Only that part takes the ETA color, and "后到" after
                // it uses the gray set as the base text color.
                if (VersionUtil.isBlank(etaText)) {
                    etaText = model.mETA.minutes + model.mETA.text;
                }
                SpanBuilder builder = new SpanBuilder()
                        .pushSpan(new ForegroundColorSpan(model.mETA.color))
                        .appendText(etaText)
                        .popSpan()
                        .appendText("后到");

                etaView.setTextColor(getResources().getColor(R.color.dgc_color_gray_99_v5));
                etaView.setText(builder.build());
                etaIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // With no ETA, the text and icon are cleared so that a view bound earlier to another
            // item does not keep the old ETA.
            etaIcon.setVisibility(View.INVISIBLE);
            etaView.setText("");
        }
    }

    /**
     * Implemented by the object set as the model's callback, which receives row taps together with
     * the clicked location record.
     */
    public interface RealTimeItemClickListener extends DGPVMRecyclerView.VMCallback{
        void onLocationClick(DGARecommendLocation data);
    }
}
