/*
 * Supports one row type: createView matches a view model class name and createConverter matches a
 * raw item class name. Any other name yields null, which VMAdapter turns into an exception. Each
 * call returns a new instance, and VMAdapter caches converters per class.
 */
package com.didi.bus.vmview.impl;

import android.content.Context;

import com.didi.bus.page.realtime.model.DGARecommendLocation;
import com.didi.bus.page.realtime.vm.RealTimeItemConverter;
import com.didi.bus.page.realtime.vm.RealTimeItemModel;
import com.didi.bus.page.realtime.vm.RealTimeItemView;
import com.didi.bus.vmview.factory.VMFactory;
import com.didi.bus.vmview.base.DataConverter;
import com.didi.bus.vmview.base.VMItemView;

public class DefaultVMFactory implements VMFactory {

    public DefaultVMFactory() {

    }

    @Override
    public VMItemView createView(Context context, String modelName) {
        // The adapter passes the view model's class name here.
        if (RealTimeItemModel.class.getCanonicalName().equals(modelName)) {
            return new RealTimeItemView(context);
        } else {
            return null;
        }
    }

    @Override
    public DataConverter createConverter(String modelName) {
        // The adapter passes the raw item's class name here.
        if (DGARecommendLocation.class.getCanonicalName().equals(modelName))
            return new RealTimeItemConverter();
        else {
            return null;
        }
    }

}
