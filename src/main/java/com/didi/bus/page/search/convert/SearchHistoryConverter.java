/*
 * Copies fields between search result models and search history entities in both directions, so
 * entries can be saved to history and later shown again as search results. Each method builds a
 * fresh target object and sets only the fields the two sides share.
 */
package com.didi.bus.page.search.convert;

import com.didi.bus.page.search.model.DGPMetroBusDetail;
import com.didi.bus.page.search.model.DGPSearchLine;
import com.didi.bus.page.search.model.DGPSearchPoi;
import com.didi.bus.page.search.store.entity.DGPSearchHistoryLine;
import com.didi.bus.page.search.store.entity.DGPSearchHistoryPoi;

/**
 * Converts between search results and search history entities.
 */
public class SearchHistoryConverter {

    /**
     * The city comes from the caller because the search line carries none.
     */
    public static DGPSearchHistoryLine toHistoryLine(DGPSearchLine line, int cityId) {
        DGPSearchHistoryLine historyLine = new DGPSearchHistoryLine();
        historyLine.cityId = cityId;
        historyLine.id = line.lineId;
        historyLine.name = line.name;
        historyLine.direction = line.direction;
        historyLine.type = line.type;
        historyLine.realTimeAvailable = line.realTimeAvailable;
        return historyLine;
    }

    public static DGPSearchHistoryLine fromMetroBusDetail(DGPMetroBusDetail detail, int cityId) {
        DGPSearchHistoryLine line = new DGPSearchHistoryLine();
        line.cityId = cityId;
        line.id = detail.line_id;
        line.name = detail.name;
        // Built by string concatenation, e.g. starting station A and terminal station B give "A -
        // B"; a null station name appears as the text null.
        line.direction = detail.starting_station + " - " + detail.terminal_station;
        line.type = detail.type;
        line.realTimeAvailable = detail.realtime_available;
        return line;
    }

    /**
     * The raw tag is taken from the argument rather than from poi.mRawTag, and the distance is not
     * kept.
     */
    public static DGPSearchHistoryPoi toHistoryPoi(DGPSearchPoi poi, String rawTag) {
        DGPSearchHistoryPoi historyPoi = new DGPSearchHistoryPoi();
        historyPoi.cityId = poi.cityId;
        historyPoi.id = poi.poiId;
        historyPoi.displayName = poi.displayName;
        historyPoi.address = poi.address;
        historyPoi.lngLatStr = poi.lngLatStr;
        historyPoi.poiType = poi.poiType;
        historyPoi.rawTag = rawTag;
        return historyPoi;
    }

    /**
     * The stored cityId is not carried over, as the search line has no such field.
     */
    public static DGPSearchLine toSearchLine(DGPSearchHistoryLine historyLine) {
        DGPSearchLine line = new DGPSearchLine();
        line.lineId = historyLine.id;
        line.name = historyLine.name;
        line.direction = historyLine.direction;
        line.type = historyLine.type;
        line.realTimeAvailable = historyLine.realTimeAvailable;
        return line;
    }

    /**
     * distance stays null, so a restored place shows no distance even outside history rows.
     */
    public static DGPSearchPoi toSearchPoi(DGPSearchHistoryPoi historyPoi) {
        DGPSearchPoi poi = new DGPSearchPoi();
        poi.cityId = historyPoi.cityId;
        poi.poiId = historyPoi.id;
        poi.displayName = historyPoi.displayName;
        poi.address = historyPoi.address;
        poi.lngLatStr = historyPoi.lngLatStr;
        poi.poiType = historyPoi.poiType;
        poi.mRawTag = historyPoi.rawTag;
        return poi;
    }
}
