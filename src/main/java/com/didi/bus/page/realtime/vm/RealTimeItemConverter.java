/*
 * Maps one recommended-location record onto a RealTimeItemModel for the home list. The line fields
 * and the ETA are copied directly, and the departure stop's name and distance are filled only when
 * a departure stop exists.
 */
package com.didi.bus.page.realtime.vm;

import android.support.annotation.NonNull;

import com.didi.bus.page.realtime.model.DGARecommendLocation;
import com.didi.bus.vmview.base.DataConverter;

/**
 * Des：实时公交 - 首页推荐站点 item Converter
 */
public class RealTimeItemConverter implements DataConverter<DGARecommendLocation, RealTimeItemModel> {

    @NonNull
    @Override
    public RealTimeItemModel convert(@NonNull DGARecommendLocation data) {
        RealTimeItemModel viewModel = new RealTimeItemModel(data);
        viewModel.mLineName = data.line.name;
        viewModel.mLineNameBGColor = data.line.color;
        viewModel.mStartStopName = data.line.startStopName;
        viewModel.mEndStopName = data.line.destinationStopName;

        viewModel.mETA = data.eta;
        if (data.departureStop != null) {
            viewModel.mDepartureStopName = data.departureStop.name;
            // The cast truncates, so 152.7 becomes 152. With no departure stop, distance keeps its
            // default 0 and no distance suffix is shown.
            viewModel.distance = (int) data.departureStop.dist;
        }
        return viewModel;
    }
}
