/*
 * Maps class names to row views and to item-to-view-model converters.
 */
package com.didi.bus.vmview.factory;

import android.content.Context;

import com.didi.bus.vmview.base.DGPBaseVM;
import com.didi.bus.vmview.base.DataConverter;
import com.didi.bus.vmview.base.VMItemView;

public interface VMFactory {

    /**
     * VMAdapter throws if this returns null.
     */
    VMItemView createView(Context context, String modelName);

    <T, R extends DGPBaseVM> DataConverter<T, R> createConverter(String modelName);

}
