/*
 * Adapts a list of raw items to VMItemViews through view models. Each item is converted, or used
 * directly if it already is a DGPBaseVM, then cached. Its view type is the index of the view
 * model's class name in classNames. The factory turns that name back into a view, and a class name
 * of the raw item into a converter.
 */
package com.didi.bus.vmview.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.bus.vmview.factory.VMFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VMAdapter<T extends DGPBaseVM, R> extends RecyclerView.Adapter {

    private final VMFactory factory;
    private final DGPVMRecyclerView.VMCallback callback;

    /**
     * Index in this list is the view type; it only grows and survives setData.
     */
    private ArrayList<String> classNames;
    private List<R> dataList;
    /**
     * vmCache is keyed by item equals/hashCode, so equal items share one view model; setData clears
     * it. converterCache is keyed by the item's class name, as the factory is.
     */
    private HashMap<R, T> vmCache;
    private HashMap<String, DataConverter<R, T>> converterCache;


    VMAdapter(DGPVMRecyclerView.VMCallback callback, List<R> data, VMFactory factory) {
        this.callback = callback;
        classNames = new ArrayList<>();
        this.dataList = data;
        this.vmCache = new HashMap<>();
        this.factory = factory;
        this.converterCache = new HashMap<>();
    }


    /**
     * Drops cached view models but keeps converters and view types, then rebinds every row.
     */
    public void setData(List<R> data) {
        this.dataList = data;
        vmCache.clear();
        notifyDataSetChanged();
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public VMViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // classNames.get(viewType) works because RecyclerView calls getItemViewType, which
        // registers the name, before creating a holder of that type.
        VMItemView view = factory.createView(parent.getContext(), classNames.get(viewType));
        if (view == null) {
            throw new RuntimeException("BaseView Not Found by Type [" + classNames.get(viewType) + "]");
        }
        setupItemView(view);
        return new VMViewHolder(view);
    }

    private void setupItemView(VMItemView itemView) {
        if (itemView == null) {
            return;
        }
        View innerView = itemView.getView();
        if (innerView == null) {
            // When getView returns null, the layout id is inflated straight into the item view;
            // otherwise the supplied view is added as its child.
            LayoutInflater.from(itemView.getContext()).inflate(itemView.getItemViewLayoutId(), itemView, true);
        } else {
            itemView.addView(innerView);
        }
        // Called after the content is attached, so initViews can look up children.
        itemView.init();
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VMViewHolder) holder, position);
    }

    public void bindViewHolder(VMViewHolder holder, int position) {
        VMItemView dataView = (VMItemView) holder.itemView;
        if (dataView != null) {
            T vm = getViewModel(position);
            // The callback is set on each bind, so a view model cached from an earlier bind still
            // gets it.
            vm.setCallback(callback);
            dataView.bindData(vm);
            // Only the row at the final index gets true.
            dataView.setLastItem(position == getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // If position 0's view model is class A and position 1's is class B, they get types 0 and
        // 1; a later A gets 0 again.
        T vm = getViewModel(position);
        String name = vm.getClass().getCanonicalName();
        int type = classNames.indexOf(name);
        if (type == -1) {
            classNames.add(name);
            type = classNames.size() - 1;
        }
        return type;
    }

    @SuppressWarnings("unchecked")
    private T getViewModel(int position) {
        R m = dataList.get(position);
        T vm = vmCache.get(m);
        if (vm == null) {
            // Conversion runs only on a cache miss.
            vm = (m instanceof DGPBaseVM) ? (T) m : getConverter(position).convert(m);
            vmCache.put(m, vm);
        }
        return vm;
    }

    private DataConverter<R, T> getConverter(int position) {
        R m = dataList.get(position);
        // Converters are cached per class, so items of one class share one factory call.
        DataConverter<R, T> converter = converterCache.get(m.getClass().getCanonicalName());
        if (converter == null) {
            converter = this.factory.createConverter(m.getClass().getCanonicalName());
            converterCache.put(m.getClass().getCanonicalName(), converter);
        }
        // A null converter is cached before this throw, so later lookups for that class fail the
        // same way.
        if (converter == null) {
            throw new RuntimeException("DataConvert Not Found by Type [" + m.getClass().getCanonicalName() + "]");
        }
        return converter;
    }


    //VM的ViewHolder
    class VMViewHolder extends RecyclerView.ViewHolder {

        VMViewHolder(@NonNull VMItemView itemView) {
            super(itemView);
            // Back-reference that getPositionInRecyclerView reads.
            itemView.holder = this;
        }
    }

}
