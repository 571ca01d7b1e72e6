/*
 * Wraps one line, place or banner model as a tagged list item. The constructor picks the type from
 * the object's class. The typed getters refuse to return a model of another type, so callers read
 * getType first and then call the matching getter.
 */
package com.didi.bus.page.search.adapter;

import android.support.annotation.NonNull;

import com.didi.bus.page.search.model.DGPSearchBanner;
import com.didi.bus.page.search.model.DGPSearchLine;
import com.didi.bus.page.search.model.DGPSearchPoi;

public class SearchItem {

    public static final int TYPE_LINE = 1;
    public static final int TYPE_POI = 2;
    public static final int TYPE_BANNER = 3;

    public static final int SOURCE_HISTORY = 1;

    private final int type;
    private final int source;

    private DGPSearchLine line;
    private DGPSearchPoi poi;
    private DGPSearchBanner banner;

    /**
     * Copied from the place's mRawTag for place items; stays null for the other types.
     */
    public String rawTag;

    /**
     * Throws IllegalArgumentException for null or for any class other than the three models;
     * source is stored unchecked.
     */
    public SearchItem(Object obj, int source) {
        if (obj == null) {
            throw new IllegalArgumentException("obj must not be null!");
        }

        this.source = source;

        if (obj instanceof DGPSearchLine) {
            type = TYPE_LINE;
            line = (DGPSearchLine) obj;
        } else if (obj instanceof DGPSearchPoi) {
            type = TYPE_POI;
            poi = (DGPSearchPoi) obj;
            rawTag = poi.mRawTag;
        } else if (obj instanceof DGPSearchBanner) {
            type = TYPE_BANNER;
            banner = (DGPSearchBanner) obj;
        } else {
            throw new IllegalArgumentException("obj type is illegal!");
        }
    }

    public int getType() {
        return type;
    }

    public int getSource() {
        return source;
    }

    @NonNull
    public DGPSearchLine getLine() {
        checkType(TYPE_LINE);
        return line;
    }

    @NonNull
    public DGPSearchPoi getPoi() {
        checkType(TYPE_POI);
        return poi;
    }

    @NonNull
    public DGPSearchBanner getBanner() {
        checkType(TYPE_BANNER);
        return banner;
    }

    /**
     * Throws when the requested type differs, e.g. calling getPoi on a line item.
     */
    private void checkType(int type) {
        if (this.type != type) {
            throw new IllegalArgumentException("you must check the type first.");
        }
    }
}
