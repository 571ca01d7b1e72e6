/*
 * A RecyclerView that renders a list of raw items through view models. A VMFactory must be set
 * before the first non-empty updateData. That first call builds a VMAdapter with a vertical
 * LinearLayoutManager. Later calls only hand the new list to that adapter.
 */
package com.didi.bus.vmview.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.didi.bus.vmview.factory.VMFactory;

import java.util.List;

public class DGPVMRecyclerView<R> extends RecyclerView {

    /**
     * Empty marker type, passed unchanged to every view model at bind time.
     */
    public interface VMCallback {

    }

    private VMFactory factory;

    private VMCallback callback;

    public DGPVMRecyclerView(Context context) {
        super(context);
    }

    public DGPVMRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DGPVMRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFactory(VMFactory factory) {
        this.factory = factory;
    }

    /**
     * A null or empty list is ignored, so this method never clears the rows already shown.
     */
    public void updateData(List<R> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Adapter adapter = getOriginalAdapter();

        if (adapter == null) {
            if (factory == null) {
                throw new RuntimeException("Before updateData, must call bindFactory!");
            }
            // The callback is captured here; calling setCallback after the adapter exists does not
            // reach it.
            VMAdapter<DGPBaseVM, R> newAdapter = new VMAdapter<>(callback, data, factory);
            setLayoutManager(new LinearLayoutManager(getContext()));
            setAdapter(newAdapter);
        } else {
            ((VMAdapter) adapter).setData(data);
        }
    }

    public Adapter getOriginalAdapter() {
        return getAdapter();
    }


    public void setCallback(VMCallback callback) {
        this.callback = callback;
    }

}
