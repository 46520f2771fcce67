// Stand-in for AMap's web server (restsdk/dualstack-arestapi.amap.com, out of reach here): an HTTP server on
// loopback answering the served search SDK's POI searches (/v5/ and /v3/place/text by keyword and region or city,
// /v5/ and /v3/place/around by distance from a point) and reverse geocoding (/v3/geocode/regeo: the nearest place within the radius) from the
// places put into it, and the weather of a district (/v3/weather/weatherInfo: live, or the days' forecast) from the
// weather put into it, in the web service's JSON; a request without a key is refused as the server refuses it.
// Other paths are not served (404). The SDK reaches it by https (see
// LoopbackHttps) once AMap's net proxy setting names this server's host and port.
package standin.amap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapWebServer {
    /** One place as the server keeps it. */
    public static class Place {
        final String name;
        final String type;
        final double lat;
        final double lng;
        final String province;
        final String city;
        final String cityCode;
        final String district;
        final String adCode;
        final String address;

        public Place(String name, String type, double lat, double lng, String province, String city, String cityCode,
                     String district, String adCode, String address) {
            this.name = name;
            this.type = type;
            this.lat = lat;
            this.lng = lng;
            this.province = province;
            this.city = city;
            this.cityCode = cityCode;
            this.district = district;
            this.adCode = adCode;
            this.address = address;
        }

        boolean matches(String keywords) {
            return keywords.isEmpty() || name.contains(keywords) || type.contains(keywords);
        }

        boolean in(String region) {
            return region.equals(cityCode) || region.equals(adCode) || region.equals(city) || region.equals(district)
                    || adCode.startsWith(region);
        }
    }

    /** A district's weather as the server keeps it: the live report and the days' forecast. */
    public static class Weather {
        final String province;
        final String city;
        final String adCode;
        final String weather;
        final int temperature;
        final String windDirection;
        final String windPower;
        final int humidity;
        final String reportTime;
        /** Each day: date, week (1-7), day weather, night weather, day and night temperature, wind, power. */
        final List<String[]> days = new ArrayList<>();

        public Weather(String province, String city, String adCode, String weather, int temperature,
                       String windDirection, String windPower, int humidity, String reportTime) {
            this.province = province;
            this.city = city;
            this.adCode = adCode;
            this.weather = weather;
            this.temperature = temperature;
            this.windDirection = windDirection;
            this.windPower = windPower;
            this.humidity = humidity;
            this.reportTime = reportTime;
        }

        public Weather day(String date, int week, String dayWeather, String nightWeather, int dayTemp, int nightTemp,
                           String wind, String power) {
            days.add(new String[] {date, String.valueOf(week), dayWeather, nightWeather, String.valueOf(dayTemp),
                    String.valueOf(nightTemp), wind, power});
            return this;
        }
    }

    private final HttpServer server;
    private final List<Place> places = new CopyOnWriteArrayList<>();
    private final Map<String, Weather> weathers = new java.util.concurrent.ConcurrentHashMap<>();
    /** The path of every request, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<>();

    public AMapWebServer() throws IOException {
        LoopbackHttps.install();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** What AMap's net proxy setting answers for AMap's hosts: this server's host and port. */
    public String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void put(Place place) {
        places.add(place);
    }

    public void put(Weather weather) {
        weathers.put(weather.adCode, weather);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer;
        try {
            if (!path.matches("/v[35]/place/(text|around)")
                    && !path.equals("/v3/geocode/regeo") && !path.equals("/v3/weather/weatherInfo")) {
                answer = null;
            } else if (form.getOrDefault("key", "").isEmpty()) {
                answer = new JSONObject().put("status", "0").put("info", "INVALID_USER_KEY").put("infocode", "10001");
            } else if (path.equals("/v3/geocode/regeo")) {
                answer = regeo(form);
            } else if (path.equals("/v3/weather/weatherInfo")) {
                answer = weather(form);
            } else {
                answer = search(path.endsWith("around"), form);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JSONObject search(boolean around, Map<String, String> form) throws JSONException {
        String keywords = form.getOrDefault("keywords", "");
        String region = form.getOrDefault("region", form.getOrDefault("city", ""));
        boolean cityLimit = "true".equals(form.get("citylimit"));
        Map<Place, Integer> distances = new HashMap<>();
        List<Place> found = new ArrayList<>();
        double[] center = null;
        int radius = 0;
        if (around) {
            String[] location = form.getOrDefault("location", "0,0").split(",");
            center = new double[] {Double.parseDouble(location[1]), Double.parseDouble(location[0])};
            radius = Integer.parseInt(form.getOrDefault("radius", "5000"));
        }
        for (Place place : places) {
            if (!place.matches(keywords) || cityLimit && !region.isEmpty() && !place.in(region)) {
                continue;
            }
            if (around) {
                int distance = (int) Math.round(distance(center[0], center[1], place.lat, place.lng));
                if (distance > radius) {
                    continue;
                }
                distances.put(place, distance);
            }
            found.add(place);
        }
        if (around) {
            found.sort(Comparator.comparing(distances::get));
        } else if (!region.isEmpty()) {
            // the region's places first
            found.sort(Comparator.comparing(place -> place.in(region) ? 0 : 1));
        }
        int size = Integer.parseInt(form.getOrDefault("page_size", form.getOrDefault("offset", "10")));
        int page = Integer.parseInt(form.getOrDefault("page_num", form.getOrDefault("page", "1")));
        JSONArray pois = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            Place place = found.get(i);
            JSONObject poi = new JSONObject().put("id", "P" + places.indexOf(place)).put("name", place.name)
                    .put("type", place.type).put("location", place.lng + "," + place.lat)
                    .put("pname", place.province).put("cityname", place.city).put("citycode", place.cityCode)
                    .put("adname", place.district).put("adcode", place.adCode).put("address", place.address)
                    .put("pcode", place.adCode.length() >= 2 ? place.adCode.substring(0, 2) + "0000" : "");
            if (around) {
                poi.put("distance", String.valueOf(distances.get(place)));
            }
            pois.put(poi);
        }
        return new JSONObject().put("status", "1").put("info", "OK").put("infocode", "10000")
                .put("count", String.valueOf(pois.length())).put("pois", pois);
    }

    /** The address of a point: that of the nearest place within the radius, or none. */
    private JSONObject regeo(Map<String, String> form) throws JSONException {
        String[] location = form.getOrDefault("location", "0,0").split(",");
        double lat = Double.parseDouble(location[1]);
        double lng = Double.parseDouble(location[0]);
        int radius = (int) Double.parseDouble(form.getOrDefault("radius", "1000"));
        Place nearest = null;
        double best = radius;
        for (Place place : places) {
            double distance = distance(lat, lng, place.lat, place.lng);
            if (distance <= best) {
                best = distance;
                nearest = place;
            }
        }
        JSONObject regeocode = new JSONObject();
        if (nearest == null) {
            regeocode.put("formatted_address", new JSONArray()).put("addressComponent", new JSONObject());
        } else {
            regeocode.put("formatted_address", nearest.city + nearest.district + nearest.address)
                    .put("addressComponent", new JSONObject().put("country", "中国").put("province", nearest.province)
                            .put("city", nearest.city).put("citycode", nearest.cityCode).put("district", nearest.district)
                            .put("adcode", nearest.adCode).put("township", "").put("towncode", "")
                            .put("streetNumber", new JSONObject().put("street", nearest.address).put("number", "")
                                    .put("location", nearest.lng + "," + nearest.lat).put("direction", "")
                                    .put("distance", String.valueOf(Math.round(best)))))
                    .put("pois", new JSONArray().put(new JSONObject().put("id", "P" + places.indexOf(nearest))
                            .put("name", nearest.name).put("type", nearest.type).put("address", nearest.address)
                            .put("location", nearest.lng + "," + nearest.lat).put("distance", String.valueOf(Math.round(best)))));
        }
        return new JSONObject().put("status", "1").put("info", "OK").put("infocode", "10000").put("regeocode", regeocode);
    }

    /** The district's live weather (extensions=base) or its forecast (all); a district without weather gets none. */
    private JSONObject weather(Map<String, String> form) throws JSONException {
        Weather w = weathers.get(form.getOrDefault("city", ""));
        boolean forecast = "all".equals(form.get("extensions"));
        JSONArray list = new JSONArray();
        if (w != null && !forecast) {
            list.put(new JSONObject().put("province", w.province).put("city", w.city).put("adcode", w.adCode)
                    .put("weather", w.weather).put("temperature", String.valueOf(w.temperature))
                    .put("winddirection", w.windDirection).put("windpower", w.windPower)
                    .put("humidity", String.valueOf(w.humidity)).put("reporttime", w.reportTime));
        } else if (w != null) {
            JSONArray casts = new JSONArray();
            for (String[] d : w.days) {
                casts.put(new JSONObject().put("date", d[0]).put("week", d[1]).put("dayweather", d[2])
                        .put("nightweather", d[3]).put("daytemp", d[4]).put("nighttemp", d[5]).put("daywind", d[6])
                        .put("nightwind", d[6]).put("daypower", d[7]).put("nightpower", d[7]));
            }
            list.put(new JSONObject().put("province", w.province).put("city", w.city).put("adcode", w.adCode)
                    .put("reporttime", w.reportTime).put("casts", casts));
        }
        return new JSONObject().put("status", "1").put("info", "OK").put("infocode", "10000")
                .put("count", String.valueOf(list.length())).put(forecast ? "forecasts" : "lives", list);
    }

    /** Metres along the earth's surface between two points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
