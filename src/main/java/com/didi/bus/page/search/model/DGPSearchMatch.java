package com.didi.bus.page.search.model;

import com.google.gson.Gson;

public class DGPSearchMatch extends DGPSearchMatchRaw {

    /**
     * Parses {@code data} into a line, poi or banner depending on {@code type}; null if unknown or unparsable.
     */
    public Object parseData() {

        // A null payload returns null before any parsing is attempted.
        if (data == null) {
            return null;
        }

        Object object = null;
        try {
            // Type matching is exact and case-sensitive. An unknown type returns null.
            if ("line".equals(type)) {
                object = new Gson().fromJson(data, DGPSearchLine.class);
            } else if ("poi".equals(type)) {
                object = new Gson().fromJson(data, DGPSearchPoi.class);
            } else if ("banner".equals(type)) {
                object = new Gson().fromJson(data, DGPSearchBanner.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }
}
