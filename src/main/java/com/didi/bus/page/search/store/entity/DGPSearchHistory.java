/*
 * Single history record wrapping a bus line or a place, each built by SearchHistoryConverter from
 * a search model. Gson reads and writes it under the names "line" and "poi". The store uses
 * isSameCity to filter by city and isEqualsTo to find a duplicate before adding. Each constructor
 * fills only one of the two fields.
 */
package com.didi.bus.page.search.store.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.didi.bus.page.search.convert.SearchHistoryConverter;
import com.didi.bus.page.search.model.DGPMetroBusDetail;
import com.didi.bus.page.search.model.DGPSearchLine;
import com.didi.bus.page.search.model.DGPSearchPoi;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class DGPSearchHistory implements Serializable {
    @SerializedName("line")
    public DGPSearchHistoryLine line = null;

    @SerializedName("poi")
    public DGPSearchHistoryPoi poi = null;

    public DGPSearchHistory(DGPMetroBusDetail bus, int cityId) {
        this.line = SearchHistoryConverter.fromMetroBusDetail(bus, cityId);
    }

    public DGPSearchHistory(DGPSearchLine line, int cityId) {
        this.line = SearchHistoryConverter.toHistoryLine(line, cityId);
    }

    public DGPSearchHistory(DGPSearchPoi poi, String rawTag) {
        this.poi = SearchHistoryConverter.toHistoryPoi(poi, rawTag);
    }

    public boolean isSameCity(int cityId) {
        // A record matches when either part belongs to the city. A record with both parts null
        // never matches.
        return (line != null && line.cityId == cityId) || (poi != null && poi.cityId == cityId);
    }

    public boolean isEqualsTo(DGPSearchHistory o) {
        if (o == null) return false;
        // Lines are compared by type, name and direction, not by id or city. TextUtils.equals
        // treats two null strings as equal.
        if (line != null && o.line != null &&
                line.type == o.line.type &&
                TextUtils.equals(line.name, o.line.name) &&
                TextUtils.equals(line.direction, o.line.direction)) {
            return true;
        }
        // Reached when the lines differ or either line is missing. Places are compared by city,
        // display name and address.
        if (poi != null && o.poi != null) {
            return (poi.cityId == o.poi.cityId) &&
                    TextUtils.equals(poi.displayName, o.poi.displayName) &&
                    TextUtils.equals(poi.address, o.poi.address);
        }
        return false;
    }
}
