/*
 * Checks location responses against a short history of accepted points. offer reduces a response
 * to its highest-confidence point, then accepts or rejects it by its distance to the points
 * accepted within the last minute. The history holds up to 10 points. It restarts from the new
 * point when the minute has lapsed, or when only some stored points lie more than 10 km away. A
 * point farther than 10 km from all of them is rejected.
 */
package com.didichuxing.bigdata.dp.locsdk;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RecentLocationCache {

    // window time: 1min
    private final long windowMs = 60000L;
    // max distance: 10km
    private final long maxDistanceMeters = 10 * 1000;
    // window capacity
    private final int maxSize = 10;

    private long lastTime;
    private Queue<GeoPoint> history = new LinkedList<>();

    public RecentLocationCache() {
        history.clear();
        lastTime = 0;
    }

    public void clear() {
        history.clear();
        lastTime = 0;
    }

    public boolean offer(LocationServiceResponse response) {
        boolean accepted = false;

        // A null or empty response is rejected without touching the history.
        if (response != null && response.locations.size() > 0) {

            GeoPoint p = toGeoPoint(response);

            if (history.size() <= 0) {
                lastTime = System.currentTimeMillis();
                history.add(p);
                accepted = true;
            } else {
                long now = System.currentTimeMillis();
                // lastTime is the time of the last acceptance, so a rejected jump does not extend
                // the window. For example, rejections at 20 s and 50 s after an acceptance still
                // let an offer at 61 s be accepted outright.
                if (now - lastTime > windowMs) {
                    // 超出历史窗口，接受跳变
                    history.clear();
                    history.add(p);
                    lastTime = now;
                    accepted = true;
                } else {
                    int counter = 0;
                    for (GeoPoint h : history) {
                        double d = GeoUtil.distance(p.lon, p.lat, h.lon, h.lat);
                        if (d > maxDistanceMeters) {
                            counter++;
                        }
                    }

                    // With three stored points: none beyond 10 km appends, all three beyond
                    // rejects, and one or two beyond treats the old history as the outlier and
                    // restarts from this point.
                    if (counter <= 0) {
                        // 一直工作的很正常
                        enqueue(p);
                        lastTime = now;
                        accepted = true;
                    } else if (counter == history.size()) {
                        // 拒绝当前值
                        accepted = false;
                    } else {
                        // 清除之前的
                        history.clear();
                        history.add(p);
                        lastTime = now;
                        accepted = true;
                    }
                }
            }
        }

        return accepted;
    }

    /**
     * Drops the oldest point once 10 are held, so the queue never exceeds maxSize.
     */
    private void enqueue(GeoPoint p) {
        if (history.size() >= this.maxSize) {
            history.poll();
        }
        history.add(p);
    }

    // take the most confident one
    private GeoPoint toGeoPoint(LocationServiceResponse response) {
        List<location_info_t> locations = response.locations;

        // Only strictly greater confidence replaces the choice, so ties keep the earlier entry.
        // offer has already checked that the list is non-empty.
        location_info_t loc = locations.get(0);
        for (int i = 1; i < locations.size(); i++) {
            location_info_t l = locations.get(i);
            if (l.confidence > loc.confidence) {
                loc = l;
            }
        }

        return new GeoPoint(loc.lon_gcj, loc.lat_gcj);
    }

    class GeoPoint {
        double lon, lat;

        public GeoPoint(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }
    }
}
