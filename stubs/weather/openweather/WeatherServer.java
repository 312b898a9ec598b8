// Stand-in for the OpenWeather current-weather server, which can't be reached here. It answers
// GET /data/2.5/weather?lat=..&lon=..&appid=.. with the values of the nearest station of
// stubs/weather/stations.csv, in the shape of the real response (temperatures in Kelvin).
// Run alone: java stubs/weather/openweather/WeatherServer.java [port] [stations file]
package openweather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the non-comment CSV rows once, then serves the weather path on the loopback address; each
 * request is counted, its lat and lon are checked, and the nearest row is sent back as JSON.
 */
public class WeatherServer {
    public static final String PATH = "/data/2.5/weather";

    private final HttpServer server;
    private final List<String[]> stations = new ArrayList<>();
    private final AtomicInteger requestCount = new AtomicInteger();

    private WeatherServer(int port, Path stationsFile) throws IOException {
        for (String line : Files.readAllLines(stationsFile, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                stations.add(line.split(","));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts the server on the port (0 for any free one) with the stations of the file. */
    public static WeatherServer start(int port, Path stationsFile) throws IOException {
        return new WeatherServer(port, stationsFile);
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/weather/stations.csv"));
        System.out.println("Weather stand-in at " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The number of weather requests answered so far. */
    public int getRequestCount() {
        return requestCount.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestCount.incrementAndGet();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        // The appid parameter is never read, so a request with any key or none gets an answer,
        // unlike OpenWeather, which answers 401 when the key is missing or invalid.
        Double lat = coordinate(query.get("lat"), 90);
        Double lon = coordinate(query.get("lon"), 180);
        if (!"GET".equals(exchange.getRequestMethod()) || lat == null || lon == null) {
            String what = lat == null ? "latitude" : "longitude";
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong " + what + "\"}");
            return;
        }
        send(exchange, 200, answer(nearest(lat, lon), lat, lon));
    }

    /** The number, when it is one within -limit..limit; else null. */
    private static Double coordinate(String text, double limit) {
        try {
            double value = Double.parseDouble(text);
            return Math.abs(value) <= limit ? value : null;
        } catch (NullPointerException | NumberFormatException ex) {
            return null;
        }
    }

    /** The station at the least great-circle distance from lat, lon. */
    private String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] station : stations) {
            double lat2 = Math.toRadians(Double.parseDouble(station[2]));
            double lat1 = Math.toRadians(lat);
            double dLon = Math.toRadians(Double.parseDouble(station[3]) - lon);
            double distance = Math.acos(Math.max(-1, Math.min(1,
                    Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon))));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = station;
            }
        }
        return best;
    }

    private static String answer(String[] s, double lat, double lon) {
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%s,\"lat\":%s},"
                        + "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                        + "\"main\":{\"temp\":%s,\"pressure\":%s,\"humidity\":%s,\"temp_min\":%s,\"temp_max\":%s},"
                        + "\"wind\":{\"speed\":%s,\"deg\":%s},\"clouds\":{\"all\":%s},"
                        + "\"sys\":{\"country\":\"%s\"},\"name\":\"%s\",\"cod\":200}",
                lon, lat, s[10], s[11], s[12], s[13], s[4], s[6], s[5], s[4], s[4], s[7], s[8], s[9], s[1], s[0]);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
