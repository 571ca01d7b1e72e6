/*
 * Collects line, stop and direction entries and renders them as one semicolon-separated string in
 * which each entry reads lineId:stopId:flag. An empty collection renders as an empty string.
 */
package com.didi.bus.page.realtime.model;

import com.didi.bus.util.VersionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineLocationParam implements Serializable {

    private List<LineEntry> lines = new ArrayList<>();

    /**
     * An entry with a blank line id or stop id is dropped without notice, so isEmpty can stay true
     * after calls.
     */
    public void addLine(String lineId, String stopId, int lineType) {
        if (!VersionUtil.isBlank(lineId) && !VersionUtil.isBlank(stopId)) {
            lines.add(new LineEntry(lineId, stopId, lineType));
        }
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    @Override
    public String toString() {
        if (isEmpty()) { // 为空时直接返回空字符串
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            sb.append(i > 0 ? ";" : "").append(lines.get(i).toString());
        }
        return sb.toString();
    }

    private static class LineEntry {
        private String lineId;
        private int direction;
        private String stopId;

        LineEntry(String lineId, String stopId, int direction) {
            this.lineId = lineId;
            this.direction = direction;
            this.stopId = stopId;
        }

        @Override
        public String toString() {
            // Direction 1 is written as 0 and any other value as 1; for example, line L at stop S
            // with direction 1 gives L:S:0.
            return this.lineId + ":" + this.stopId + ":" + (this.direction == 1 ? 0 : 1);
        }
    }
}
