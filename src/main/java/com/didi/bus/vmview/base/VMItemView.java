/*
 * Base for list row views. The adapter fills each view with either getView's result or its layout
 * id, calls init, then binds one view model per row.
 */
package com.didi.bus.vmview.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

public abstract class VMItemView extends FrameLayout {


    public RecyclerView.ViewHolder holder;

    public VMItemView(@NonNull Context context) {
        super(context);
    }

    /**
     * initViews runs before initListeners.
     */
    public void init() {
        initViews();
        initListeners();
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    public abstract int getItemViewLayoutId();

    public abstract void bindData(DGPBaseVM data);

    /**
     * No-op by default; the adapter passes true only for the final row.
     */
    protected void setLastItem(boolean isLast) {

    }

    public int getPositionInRecyclerView() {
        // holder is null until this view is wrapped in a VMViewHolder, so calling this earlier
        // throws.
        return holder.getAdapterPosition();
    }


    /**
     * Returning null makes the adapter inflate getItemViewLayoutId() instead.
     */
    public View getView(){
        return null;
    }
}
