// Stand-in for the transit API server behind com.didi.bus.net.BusApiClient: a small loopback HTTP server
// (JDK HttpServer) that answers POST /api/transit/{line/recommendation, line/location, search/suggest,
// line/query} from the city, stops and lines in /transit/transit-data.json and the current time.
// Set -Dtransit.time=HH:mm to answer as if it were that time of day in the city.
package transit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class TransitServer {
    /** A point inside the city, about 130-170 m from the stops 人民广场 and 人民广场南. */
    public static final double SAMPLE_LAT = 30.2589;
    public static final double SAMPLE_LNG = 120.1612;

    private static final double BUS_SPEED = 5.0; // metres per second between stops
    private static final int DAY = 86400;

    private final Data data;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "transit-server");
        t.setDaemon(true);
        return t;
    });
    private HttpServer server;
    private final AtomicLong fids = new AtomicLong();

    static class Data { City city; double near_radius; Banner banner; List<Stop> stops; List<Line> lines; }
    static class City { int id; String name; String timezone; double[] area; } // area: minLat, minLng, maxLat, maxLng
    static class Stop { String id; String name; double lat; double lng; }
    static class Line { String id; String name; String color; int headway; String first; String last; int realtime_available; int schedule_type; List<String> stops; }
    static class Banner { String name; String description; List<String> keywords; }

    /** A request the server answers with this errno (400: bad params, 110: another city). */
    static class Failure extends RuntimeException {
        final int errno;

        Failure(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    public static TransitServer start(int port) throws IOException {
        InputStream in = TransitServer.class.getResourceAsStream("/transit/transit-data.json");
        if (in == null) throw new IOException("/transit/transit-data.json not on the class path");
        TransitServer transit;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            transit = new TransitServer(new Gson().fromJson(reader, Data.class));
        }
        transit.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        transit.server.createContext("/", transit::handle);
        transit.server.setExecutor(transit.pool);
        transit.server.start();
        return transit;
    }

    private TransitServer(Data data) {
        this.data = data;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) throw new Failure(405, "only POST is served");
            switch (path) {
                case "/api/transit/line/recommendation": reply = recommend(params(ex)); break;
                case "/api/transit/line/location": reply = location(params(ex)); break;
                case "/api/transit/search/suggest": reply = suggest(params(ex)); break;
                case "/api/transit/line/query": reply = query(params(ex)); break;
                default: throw new Failure(404, "no such api: " + path);
            }
        } catch (Failure e) {
            status = e.errno == 404 || e.errno == 405 ? e.errno : 200; // bad params: HTTP 200 with an errno
            reply = error(e.errno, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = error(500, String.valueOf(e));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject params(HttpExchange ex) {
        try {
            JsonElement body = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
            if (body.isJsonObject()) return body.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new Failure(400, "malformed JSON body");
        }
        throw new Failure(400, "the body must be a JSON object of params");
    }

    private static String param(JsonObject p, String key, boolean required) {
        JsonElement e = p.get(key);
        if (e != null && e.isJsonPrimitive() && !e.getAsString().trim().isEmpty()) return e.getAsString().trim();
        if (required) throw new Failure(400, "missing param " + key);
        return null;
    }

    private static double number(JsonObject p, String key) {
        String value = param(p, key, true);
        try {
            double d = Double.parseDouble(value);
            if (!Double.isNaN(d) && !Double.isInfinite(d)) return d;
        } catch (NumberFormatException ignored) {
        }
        throw new Failure(400, "bad param " + key + ": " + value);
    }

    private void checkCity(JsonObject p) {
        if ((int) number(p, "city") != data.city.id) throw new Failure(110, "city " + param(p, "city", true) + " is not served");
    }

    private static JsonObject error(int errno, String message) {
        return obj("errno", errno, "errmsg", message, "server_time", System.currentTimeMillis() / 1000);
    }

    /** A JSON object of the given key, value pairs; null values are left out. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v != null) o.addProperty(key, v.toString());
        }
        return o;
    }

    private String fid(String kind) {
        return kind + "-" + Long.toHexString(System.currentTimeMillis()) + "-" + fids.incrementAndGet();
    }

    // POST /line/recommendation {lat, lng, need_all_nearby, ...}: the lines through the stops near the point.
    private JsonObject recommend(JsonObject p) {
        double lat = number(p, "lat"), lng = number(p, "lng");
        double[] a = data.city.area;
        if (lat < a[0] || lat > a[2] || lng < a[1] || lng > a[3]) {
            JsonObject r = error(110, "city not opened");
            r.addProperty("city", 0);
            r.addProperty("city_name", "未开通城市");
            return r;
        }
        List<Object[]> hits = new ArrayList<>(); // {line, departure stop, distance}
        for (Line line : data.lines) {
            Stop best = null;
            double bestDist = data.near_radius;
            for (String id : line.stops) {
                Stop s = stop(id);
                double d = distance(lat, lng, s.lat, s.lng);
                if (d <= bestDist) {
                    best = s;
                    bestDist = d;
                }
            }
            if (best != null) hits.add(new Object[]{line, best, bestDist});
        }
        hits.sort((x, y) -> Double.compare((Double) x[2], (Double) y[2]));
        boolean all = "yes".equals(param(p, "need_all_nearby", false));
        JsonArray list = new JsonArray();
        for (Object[] hit : hits) {
            if (!all && hit[1] != hits.get(0)[1]) continue; // only the lines of the nearest stop
            Line line = (Line) hit[0];
            Stop s = (Stop) hit[1];
            list.add(obj("line", obj("line_id", line.id, "name", line.name, "start_station_name", first(line).name,
                    "terminal_station_name", last(line).name, "realtime_available", line.realtime_available, "color", line.color),
                    "departure_stop", obj("stop_id", s.id, "name", s.name, "dist", Math.round((Double) hit[2] * 10) / 10.0)));
        }
        JsonObject r = error(0, "ok");
        r.addProperty("fid", fid("rec"));
        r.addProperty("city", data.city.id);
        r.addProperty("city_name", data.city.name);
        r.add("location", list);
        return r;
    }

    // POST /line/location {line_stops: "lineId:stopId:f;...", city, pages}: buses or schedule per line and stop.
    private JsonObject location(JsonObject p) {
        String lineStops = param(p, "line_stops", true);
        checkCity(p);
        int now = secondOfDay();
        JsonArray list = new JsonArray();
        for (String entry : lineStops.split(";")) {
            if (entry.trim().isEmpty()) continue;
            String[] f = entry.trim().split(":");
            if (f.length < 2 || f.length > 3) throw new Failure(400, "bad line_stops entry: " + entry);
            Line line = line(f[0]);
            int target = line == null ? -1 : line.stops.indexOf(f[1]);
            if (target >= 0) list.add(busLocation(line, target, now));
        }
        JsonObject r = error(0, "ok");
        r.add("location", list);
        return r;
    }

    private JsonObject busLocation(Line line, int target, int now) {
        double[] along = new double[line.stops.size()]; // metres from the first stop
        for (int i = 1; i < along.length; i++) {
            Stop s = stop(line.stops.get(i - 1)), t = stop(line.stops.get(i));
            along[i] = along[i - 1] + distance(s.lat, s.lng, t.lat, t.lng);
        }
        int travel = (int) Math.round(along[target] / BUS_SPEED); // seconds from the first stop to the target
        int first = minutes(line.first) * 60, last = minutes(line.last) * 60, headway = line.headway * 60;
        if (last < first) last += DAY; // runs past midnight
        TreeSet<Integer> departures = new TreeSet<>(); // yesterday's and today's, in seconds from today's 00:00
        Set<Integer> starts = new HashSet<>();
        for (int day = -DAY; day <= 0; day += DAY) {
            starts.add(first + day);
            for (int d = first + day; d <= last + day; d += headway) departures.add(d);
        }
        NavigableSet<Integer> running = departures.subSet(now - travel, false, now, true); // not yet at the target
        Integer next = departures.higher(now);

        int state = 0;
        String description = "";
        if (running.isEmpty() && next == null) {
            state = 1;
            description = "今日已收班，首班 " + line.first;
        } else if (running.isEmpty() && starts.contains(next)) {
            state = -1;
            description = "首班 " + line.first + " 发车";
        }
        JsonObject schedule = obj("first_stop",
                obj("internal_time", line.headway, "type", 1, "depart_time", next == null ? line.first : hhmm(next)));
        JsonObject r = obj("line", obj("line_id", line.id, "state", state, "description", description),
                "target_id", line.stops.get(target), "target_order", target + 1, "schedule", schedule);
        if (state != 0) return r;
        if (line.realtime_available == 1) {
            JsonArray buses = new JsonArray(); // ascending order: the waiting bus first, then the latest departure
            if (next != null) buses.add(bus(line, along, target, next, now, now));
            for (int d : running.descendingSet()) buses.add(bus(line, along, target, d, now, d));
            r.add("buses", buses);
        } else {
            JsonArray buses = new JsonArray(); // the next scheduled arrivals at the target
            for (int d : departures.tailSet(now - travel, false)) {
                if (buses.size() < 3) buses.add(obj("time", d + travel - now, "accuracy", 0));
            }
            schedule.add("current_stop", obj("internal_time", line.headway, "type", line.schedule_type == 2 ? 2 : 1, "buses", buses));
        }
        return r;
    }

    /** The bus that leaves the first stop at {@code departure}, as it is at {@code now}; {@code from} is when it starts moving. */
    private JsonObject bus(Line line, double[] along, int target, int departure, int now, int from) {
        double moved = Math.min((now - from) * BUS_SPEED, along[target]);
        int seg = 0;
        while (seg < along.length - 2 && along[seg + 1] <= moved) seg++;
        double segLength = along[seg + 1] - along[seg];
        double frac = segLength > 0 ? (moved - along[seg]) / segLength : 0;
        Stop a = stop(line.stops.get(seg)), b = stop(line.stops.get(seg + 1));
        int time = Math.max(0, departure - now) + (int) Math.round((along[target] - moved) / BUS_SPEED);
        return obj("bus_id", line.id + "-" + hhmm(departure).replace(":", ""), "time", time,
                "distance", Math.round(along[target] - moved), "order", seg + 1 + frac,
                "lat", a.lat + (b.lat - a.lat) * frac, "lng", a.lng + (b.lng - a.lng) * frac,
                "angle", Math.toDegrees(Math.atan2(b.lng - a.lng, b.lat - a.lat)),
                "accuracy", departure <= now ? 0 : 1, // 0: live position, 1: still waiting at the first stop
                "arrival", departure <= now && time < 60 ? "即将到站" : null);
    }

    // POST /search/suggest {pattern, city, filter, nearby_strategy, lat, lng, ...}: lines and stops whose names contain the pattern.
    private JsonObject suggest(JsonObject p) {
        String pattern = param(p, "pattern", true).toLowerCase(Locale.ROOT);
        checkCity(p);
        boolean located = param(p, "lat", false) != null && param(p, "lng", false) != null;
        JsonArray matches = new JsonArray();
        Banner banner = data.banner;
        if (banner != null) {
            boolean hit = contains(banner.name, pattern);
            if (banner.keywords != null) for (String k : banner.keywords) hit |= contains(k, pattern);
            if (hit) matches.add(obj("type", "banner", "data", obj("name", banner.name, "description", banner.description)));
        }
        for (Line line : data.lines) {
            if (!contains(line.name, pattern)) continue;
            matches.add(obj("type", "line", "data", obj("line_id", line.id, "name", line.name,
                    "direction", first(line).name + " - " + last(line).name, "realtime_available", line.realtime_available)));
        }
        for (Stop s : data.stops) {
            if (!contains(s.name, pattern)) continue;
            StringBuilder lines = new StringBuilder();
            for (Line line : data.lines) {
                if (line.stops.contains(s.id)) lines.append(lines.length() > 0 ? "、" : "").append(line.name);
            }
            String dist = null;
            if (located) {
                double d = distance(number(p, "lat"), number(p, "lng"), s.lat, s.lng);
                dist = d < 1000 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000);
            }
            matches.add(obj("type", "poi", "data", obj("city_id", data.city.id, "poi_id", s.id, "displayname", s.name,
                    "address", lines.toString(), "distance", dist, "location", s.lng + "," + s.lat, "poi_type", 1, "raw_tag", "bus_stop")));
        }
        JsonObject r = error(0, "ok");
        r.addProperty("fid", fid("sug"));
        r.add("matches", matches);
        return r;
    }

    // POST /line/query {line_id, city, ...}: one line with its stops.
    private JsonObject query(JsonObject p) {
        String id = param(p, "line_id", true);
        checkCity(p);
        Line line = line(id);
        if (line == null) return error(404, "no line " + id);
        JsonArray stops = new JsonArray();
        for (int i = 0; i < line.stops.size(); i++) {
            Stop s = stop(line.stops.get(i));
            stops.add(obj("stop_id", s.id, "name", s.name, "order", i + 1, "location", s.lng + "," + s.lat));
        }
        JsonObject r = error(0, "ok");
        r.add("line", obj("line_id", line.id, "name", line.name, "realtime_available", line.realtime_available,
                "starting_station", first(line).name, "terminal_station", last(line).name, "color", line.color,
                "interval", line.headway, "stops", stops));
        return r;
    }

    private static boolean contains(String name, String pattern) {
        return name != null && name.toLowerCase(Locale.ROOT).contains(pattern);
    }

    private Stop stop(String id) {
        for (Stop s : data.stops) if (s.id.equals(id)) return s;
        throw new IllegalStateException("transit-data.json: no stop " + id);
    }

    private Stop first(Line line) {
        return stop(line.stops.get(0));
    }

    private Stop last(Line line) {
        return stop(line.stops.get(line.stops.size() - 1));
    }

    private Line line(String id) {
        for (Line line : data.lines) if (line.id.equals(id)) return line;
        return null;
    }

    /** Now, in seconds from 00:00 in the city, or the time of day in -Dtransit.time. */
    private int secondOfDay() {
        String fixed = System.getProperty("transit.time");
        return fixed != null ? minutes(fixed) * 60 : LocalTime.now(ZoneId.of(data.city.timezone)).toSecondOfDay();
    }

    private static int minutes(String hhmm) {
        String[] f = hhmm.split(":");
        return Integer.parseInt(f[0].trim()) * 60 + Integer.parseInt(f[1].trim());
    }

    private static String hhmm(int seconds) {
        int m = Math.floorMod(seconds, DAY) / 60;
        return String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
