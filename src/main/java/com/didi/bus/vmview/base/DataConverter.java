/*
 * Turns a raw list item into its view model; the result must not be null.
 */
package com.didi.bus.vmview.base;

import android.support.annotation.NonNull;

/**
 * 把data转换成自定义的ViewModel
 */
public interface DataConverter<T, R extends DGPBaseVM> {


    @NonNull
    R convert(@NonNull T data);
}
