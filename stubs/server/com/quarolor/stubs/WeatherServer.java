/*
 * Stand-in for the servers the app reaches: OpenWeatherMap's current weather, 5-day forecast and
 * icons, and the places autocomplete service. One HTTP server on 127.0.0.1; the app keeps its
 * own URLs, which reach it through the JVM's proxy setting (see proxy()). Answers are computed
 * from the request, the current time and the table of places in stubs/places.csv.
 */
package com.quarolor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class WeatherServer {
    /** name, country code, country name, latitude, longitude */
    public static final List<String[]> PLACES = new ArrayList<>();

    static {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/places.csv")))
                PLACES.add(line.split(","));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final HttpServer server;

    public WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // appid is never read here, unlike OpenWeatherMap, which answers 401 when the key is
        // missing or invalid.
        server.createContext("/data/2.5/weather", ex -> answer(ex, WeatherServer::weather));
        server.createContext("/data/2.5/forecast", ex -> answer(ex, WeatherServer::forecast));
        // key is never read, and the answer holds only predictions with no status field, unlike
        // the Places service, which sets status and denies an invalid key.
        server.createContext("/maps/api/place/autocomplete/json", ex -> answer(ex, (q, now) -> suggest(q.get("input"))));
        server.createContext("/img/w/", WeatherServer::icon);
        server.start();
    }

    /** Points the JVM's proxy setting at this server, so that the app's http URLs reach it. */
    public WeatherServer proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestD = Double.MAX_VALUE;
        for (String[] p : PLACES) {
            double d = Math.pow(lat - Double.parseDouble(p[3]), 2) + Math.pow(lon - Double.parseDouble(p[4]), 2);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    interface Answer {
        JSONObject of(Map<String, String> query, long now) throws Exception;
    }

    private static void answer(HttpExchange ex, Answer a) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        try {
            send(ex, 200, a.of(q, System.currentTimeMillis() / 1000).toString().getBytes("UTF-8"));
        } catch (Exception e) {
            send(ex, 400, ("{\"cod\":\"400\",\"message\":\"" + e.getMessage() + "\"}").getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static double coordinate(Map<String, String> q, String name) {
        if (!q.containsKey(name))
            throw new IllegalArgumentException("Nothing to geocode");
        return Double.parseDouble(q.get(name));
    }

    /** The conditions at a point and time: temperature from latitude and local solar hour, the rest from the cloudiness. */
    private static JSONObject conditions(double lat, double lon, long time) throws Exception {
        double hour = (time % 86400) / 3600.0 + lon / 15;
        double t = 303.15 - 0.6 * Math.abs(lat) + 4 * Math.sin((hour - 9) * Math.PI / 12);
        int clouds = (int) Math.abs(lat * 7 + lon * 3 + time / 10800 * 13) % 101;
        // Icon codes always end in d, so night icons never appear, unlike the real service.
        String[] w = clouds < 20 ? new String[]{"Clear", "clear sky", "01d"}
                : clouds < 50 ? new String[]{"Clouds", "few clouds", "02d"}
                : clouds < 80 ? new String[]{"Clouds", "broken clouds", "04d"}
                : new String[]{"Rain", "light rain", "10d"};
        return new JSONObject()
                .put("dt", time)
                .put("main", new JSONObject().put("temp", round(t)).put("temp_min", round(t - 1.5)).put("temp_max", round(t + 1.5))
                        .put("pressure", 1000 + clouds / 4).put("humidity", 30 + clouds * 2 / 3))
                .put("weather", new JSONArray().put(new JSONObject().put("main", w[0]).put("description", w[1]).put("icon", w[2])))
                .put("clouds", new JSONObject().put("all", clouds))
                .put("wind", new JSONObject().put("speed", round(1 + clouds / 15.0)));
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static JSONObject weather(Map<String, String> q, long now) throws Exception {
        double lat = coordinate(q, "lat"), lon = coordinate(q, "lon");
        String[] place = nearest(lat, lon);
        long noon = now - now % 86400 + 43200 - Math.round(lon / 15 * 3600);
        return conditions(lat, lon, now)
                .put("name", place[0])
                .put("coord", new JSONObject().put("lat", lat).put("lon", lon))
                .put("sys", new JSONObject().put("country", place[1]).put("sunrise", noon - 6 * 3600).put("sunset", noon + 6 * 3600));
    }

    /** 40 items, 3 hours apart, from the next 3-hour mark. */
    private static JSONObject forecast(Map<String, String> q, long now) throws Exception {
        double lat = coordinate(q, "lat"), lon = coordinate(q, "lon");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray list = new JSONArray();
        for (long t = now - now % 10800 + 10800, i = 0; i < 40; i++, t += 10800)
            list.put(conditions(lat, lon, t).put("dt_txt", f.format(new Date(t * 1000))));
        // Only list is returned; the real forecast also carries cod, cnt and city.
        return new JSONObject().put("list", list);
    }

    private static JSONObject suggest(String input) throws Exception {
        JSONArray predictions = new JSONArray();
        for (String[] p : PLACES)
            if (input != null && p[0].toLowerCase().startsWith(input.toLowerCase()))
                predictions.put(new JSONObject().put("description", p[0] + ", " + p[2]));
        return new JSONObject().put("predictions", predictions);
    }

    private static void icon(HttpExchange ex) throws IOException {
        Path png = Paths.get("stubs/icons", Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(png))
            send(ex, 200, Files.readAllBytes(png));
        else
            send(ex, 404, new byte[0]);
    }
}
