/*
 * Shows a mixed list of bus lines, places and banner entries in a list adapter, all drawn with one
 * row layout. getView takes the SearchItem at a position and passes it, by its type, to one of
 * three builder methods. Each builder returns a DisplayItem of text, visibility flags and icon,
 * which a ViewHolder writes into the row. Rows are recycled: the holder is kept as the view's tag,
 * and bind resets every optional view so nothing carries over from the row's previous item.
 */
package com.didi.bus.page.search.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.didi.bus.R;
import com.didi.bus.page.search.model.DGPSearchBanner;
import com.didi.bus.page.search.model.DGPSearchLine;
import com.didi.bus.page.search.model.DGPSearchPoi;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Fragment fragment;
    /**
     * Held by reference as given to setItems; null counts as an empty list.
     */
    private java.util.List<SearchItem> items;

    /**
     * When true, buildPoiItem chooses the place icon from poiType; it starts false, so the default
     * place icons are used.
     */
    private boolean poiIconEnabled;

    public SearchAdapter(@NonNull Fragment fragment, @NonNull Context context) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must do
     * that for the list view to redraw.
     */
    public void setItems(List<SearchItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position outside 0 to getCount()-1, e.g. position 3 with three items,
        // instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available: inflate a new one and store its
        // holder as the tag so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dgp_item_bus_line_search, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SearchItem item = (SearchItem) getItem(position);

        // Reached only when the position is out of range; the row is returned without binding.
        if (item == null) {
            return convertView;
        }

        DisplayItem displayItem = null;
        int type = item.getType();

        // SearchItem's constructor allows only these three types, so one builder always runs for
        // items made through it.
        if (type == SearchItem.TYPE_LINE) {
            displayItem = buildLineItem(item.getLine());
        } else if (type == SearchItem.TYPE_POI) {
            displayItem = buildPoiItem(item.getPoi(), item.getSource());
        } else if (type == SearchItem.TYPE_BANNER) {
            displayItem = buildBannerItem(item.getBanner());
        }

        if (displayItem != null) {
            viewHolder.bind(displayItem);
        }

        return convertView;
    }

    /**
     * Flattened row state built on each getView call; bind reads it, and a non-empty iconUrl takes
     * priority over iconRes.
     */
    private class DisplayItem {

        String title;
        boolean showSubtitle;
        String subtitle;
        boolean showDistance;
        String distance;
        boolean showRealtime;
        int iconRes;
        String iconUrl;
    }

    /**
     * Line rows always show the direction as subtitle and never a distance, and they show the
     * realtime tip only when realTimeAvailable is 1.
     */
    private DisplayItem buildLineItem(DGPSearchLine line) {
        DisplayItem displayItem = new DisplayItem();
        displayItem.title = line.name;
        displayItem.subtitle = line.direction;
        displayItem.showSubtitle = true;
        displayItem.showDistance = false;
        displayItem.showRealtime = line.isRealTimeAvailable();
        displayItem.iconRes = R.drawable.dgp_search_icon_line_normal;
        return displayItem;
    }

    private DisplayItem buildPoiItem(DGPSearchPoi poi, int source) {
        DisplayItem displayItem = new DisplayItem();
        displayItem.title = poi.displayName;
        displayItem.showRealtime = false;

        // history entries get their own icon and never show a distance
        boolean isHistory = source == SearchItem.SOURCE_HISTORY;
        int defaultIcon = isHistory ? R.drawable.dgp_search_icon_poi_history : R.drawable.dgp_search_icon_poi;

        // With the flag on, poiType 1 and 2 each get their own drawable and any other value keeps
        // the default; with it off, poiType is ignored, e.g. a history entry of poiType 2 gets the
        // history icon.
        if (poiIconEnabled) {
            int poiType = poi.poiType;

            if (poiType == 1) {
                displayItem.iconRes = R.drawable.dgp_search_icon_poi_bus;
            } else if (poiType == 2) {
                displayItem.iconRes = R.drawable.dgp_search_icon_poi_subway;
            } else {
                displayItem.iconRes = defaultIcon;
            }
        } else {
            displayItem.iconRes = defaultIcon;
        }

        // The address is hidden when it is empty or is the literal text "null", so that text never
        // reaches the subtitle.
        if (!TextUtils.isEmpty(poi.address) && !TextUtils.equals("null", poi.address)) {
            displayItem.showSubtitle = true;
            displayItem.subtitle = poi.address;
        } else {
            displayItem.showSubtitle = false;
        }

        if (!isHistory && !TextUtils.isEmpty(poi.distance)) {
            displayItem.showDistance = true;
            displayItem.distance = poi.distance;
        } else {
            displayItem.showDistance = false;
        }
        return displayItem;
    }


    /**
     * Banner rows use a fixed icon and show the description as subtitle only when it is non-empty.
     */
    private DisplayItem buildBannerItem(DGPSearchBanner banner) {
        DisplayItem displayItem = new DisplayItem();
        displayItem.title = banner.name;
        displayItem.showRealtime = false;
        displayItem.showDistance = false;
        displayItem.iconRes = R.drawable.dgp_search_icon_operation;

        if (TextUtils.isEmpty(banner.description)) {
            displayItem.showSubtitle = false;
        } else {
            displayItem.showSubtitle = true;
            displayItem.subtitle = banner.description;
        }
        return displayItem;
    }

    /**
     * Holds the row's child views, found once per inflated row and then reused each time the row
     * is rebound.
     */
    private class ViewHolder {

        private TextView nameView;
        private TextView realtimeTipView;
        private TextView subNameView;
        private TextView distanceView;
        private ImageView iconView;

        ViewHolder(View view) {
            iconView = view.findViewById(R.id.search_item_icon);
            this.nameView = view.findViewById(R.id.search_item_name);
            this.realtimeTipView = view.findViewById(R.id.search_item_realtime_tip);
            this.subNameView = view.findViewById(R.id.search_item_sub_name);
            this.distanceView = view.findViewById(R.id.search_item_distance);
        }

        /**
         * Each optional view is set to VISIBLE or GONE on every call, because a recycled row still
         * carries the visibility its previous item needed.
         */
        void bind(DisplayItem displayItem) {
            nameView.setText(displayItem.title);

            if (displayItem.showSubtitle) {
                subNameView.setVisibility(View.VISIBLE);
                subNameView.setText(displayItem.subtitle);
            } else {
                subNameView.setVisibility(View.GONE);
            }

            if (displayItem.showDistance) {
                distanceView.setVisibility(View.VISIBLE);
                distanceView.setText(displayItem.distance);
            } else {
                distanceView.setVisibility(View.GONE);
            }

            if (displayItem.showRealtime) {
                realtimeTipView.setVisibility(View.VISIBLE);
            } else {
                realtimeTipView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(displayItem.iconUrl)) {
                if (fragment != null) {
                    // Glide.with(fragment) ties the load to the fragment's lifecycle; the
                    // placeholder shows until the image arrives.
                    Glide.with(fragment)
                            .load(displayItem.iconUrl)
                            .placeholder(R.drawable.dgp_search_icon_operation)
                            .into(iconView);
                }
            } else if (displayItem.iconRes > 0) {
                // Clearing cancels any Glide load still pending for this ImageView from an earlier
                // item, so it cannot later overwrite the resource icon.
                Glide.clear(iconView);
                iconView.setImageResource(displayItem.iconRes);
            } else {
                Glide.clear(iconView);
                // An iconRes of 0 or less leaves the icon blank.
                iconView.setImageResource(0);
            }
        }
    }
}
