/*
 * Stands in for the openweathermap 2.5 API (api.openweathermap.org/data/2.5) that weatherlib
 * 1.6.0 calls: city search by name and by coordinates, current weather, daily forecast.
 * Answers from stubs/data/cities.json (temperatures in F), in the JSON that weatherlib's
 * openweathermap provider parses. An unknown id gets openweathermap's answer, HTTP 404 with
 * {"cod":"404",...}; weatherlib's client reports that through the listeners' onConnectionError.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WeatherStub {

	private static final String BASE = "/data/2.5/";

	static boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		if (!path.startsWith(BASE)) {
			return false;
		}
		String endpoint = path.substring(BASE.length());
		if (!endpoint.equals("find") && !endpoint.equals("weather") && !endpoint.equals("forecast/daily")) {
			return false;
		}
		List<JsonObject> cities = cities();
		boolean metric = "metric".equals(query.get("units"));
		try {
			if (endpoint.equals("find")) {
				StubServer.sendJson(exchange, find(cities, query, metric).toString());
				return true;
			}
			JsonObject city = byId(cities, query.get("id"));
			if (city == null) {
				error(exchange, 404, "city not found");
			} else if (endpoint.equals("weather")) {
				StubServer.sendJson(exchange, current(city, metric).toString());
			} else {
				int cnt = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 7;
				StubServer.sendJson(exchange, forecast(city, cnt, metric).toString());
			}
		} catch (NumberFormatException e) {
			error(exchange, 400, "bad query");
		}
		return true;
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		String body = "{\"cod\":\"" + code + "\",\"message\":\"" + message + "\"}";
		StubServer.send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static List<JsonObject> cities() throws IOException {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(new String(StubServer.data("cities.json"), StandardCharsets.UTF_8)).getAsJsonArray()) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonObject byId(List<JsonObject> cities, String id) {
		for (JsonObject city : cities) {
			if (city.get("id").getAsString().equals(id)) {
				return city;
			}
		}
		return null;
	}

	/** type=like: name contains q, any case; otherwise lat/lon: nearest first, cnt of them. */
	private static JsonObject find(List<JsonObject> cities, Map<String, String> query, boolean metric) {
		List<JsonObject> found = new ArrayList<>();
		if ("like".equals(query.get("type"))) {
			String q = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
			for (JsonObject city : cities) {
				if (city.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
					found.add(city);
				}
			}
		} else {
			double lat = Double.parseDouble(query.get("lat"));
			double lon = Double.parseDouble(query.get("lon"));
			int cnt = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 10;
			found.addAll(cities);
			found.sort(Comparator.comparingDouble(c -> distance(c, lat, lon)));
			found = found.subList(0, Math.min(cnt, found.size()));
		}
		JsonArray list = new JsonArray();
		for (JsonObject city : found) {
			list.add(current(city, metric));
		}
		JsonObject body = new JsonObject();
		body.addProperty("message", query.getOrDefault("type", ""));
		body.addProperty("cod", "200");
		body.addProperty("count", found.size());
		body.add("list", list);
		return body;
	}

	/** Great-circle distance in km. */
	private static double distance(JsonObject city, double lat, double lon) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(city.get("lat").getAsDouble());
		double dLat = la2 - la1, dLon = Math.toRadians(city.get("lon").getAsDouble() - lon);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static JsonObject current(JsonObject city, boolean metric) {
		JsonObject cur = city.getAsJsonObject("current");
		double temp = temp(cur.get("temp").getAsDouble(), metric);
		JsonObject main = new JsonObject();
		main.addProperty("temp", temp);
		// The minimum and maximum are only the current temperature plus or minus 1 (C) or 2 (F),
		// where openweathermap reports its own observed range.
		main.addProperty("temp_min", temp - (metric ? 1 : 2));
		main.addProperty("temp_max", temp + (metric ? 1 : 2));
		// Pressure and humidity are the same 1013 and 70 for every city in this stub;
		// openweathermap sends measured values.
		main.addProperty("pressure", 1013);
		main.addProperty("humidity", 70);
		JsonObject sys = new JsonObject();
		sys.addProperty("country", city.get("country").getAsString());
		// Sunrise and sunset are always 06:00 and 18:00 UTC of the current day, whatever the
		// city's longitude, unlike openweathermap, which gives each city's own times.
		sys.addProperty("sunrise", today() + 6 * 3600);
		sys.addProperty("sunset", today() + 18 * 3600);
		JsonObject body = new JsonObject();
		body.add("coord", coord(city));
		body.add("sys", sys);
		body.add("weather", weather(cur));
		body.add("main", main);
		body.add("wind", wind());
		body.add("clouds", clouds(cur));
		body.addProperty("dt", System.currentTimeMillis() / 1000);
		body.add("id", city.get("id"));
		body.add("name", city.get("name"));
		body.addProperty("cod", 200);
		return body;
	}

	private static JsonObject forecast(JsonObject city, int cnt, boolean metric) {
		JsonObject info = new JsonObject();
		info.add("id", city.get("id"));
		info.add("name", city.get("name"));
		info.add("coord", coord(city));
		info.add("country", city.get("country"));
		// Population is always 0 here, unlike openweathermap's figure for the city.
		info.addProperty("population", 0);
		JsonArray daily = city.getAsJsonArray("daily");
		JsonArray list = new JsonArray();
		for (int i = 0; i < Math.min(cnt, daily.size()); i++) {
			JsonObject day = daily.get(i).getAsJsonObject();
			double min = temp(day.get("min").getAsDouble(), metric);
			double max = temp(day.get("max").getAsDouble(), metric);
			JsonObject temp = new JsonObject();
			temp.addProperty("day", max);
			temp.addProperty("min", min);
			temp.addProperty("max", max);
			temp.addProperty("night", min);
			temp.addProperty("eve", (min + max) / 2);
			temp.addProperty("morn", min);
			JsonObject entry = new JsonObject();
			entry.addProperty("dt", today() + i * 86400L + 12 * 3600);
			entry.add("temp", temp);
			entry.addProperty("pressure", 1013);
			entry.addProperty("humidity", 70);
			entry.add("weather", weather(day));
			entry.addProperty("speed", 3.5);
			entry.addProperty("deg", 200);
			entry.addProperty("clouds", clouds(day).get("all").getAsInt());
			list.add(entry);
		}
		JsonObject body = new JsonObject();
		body.addProperty("cod", "200");
		body.addProperty("message", 0);
		body.add("city", info);
		body.addProperty("cnt", list.size());
		body.add("list", list);
		return body;
	}

	private static JsonArray weather(JsonObject condition) {
		JsonObject w = new JsonObject();
		w.add("id", condition.get("id"));
		w.add("main", condition.get("main"));
		w.add("description", condition.get("description"));
		// The icon is always empty in this stub, while openweathermap sends an icon code for the
		// condition.
		w.addProperty("icon", "");
		JsonArray array = new JsonArray();
		array.add(w);
		return array;
	}

	private static JsonObject coord(JsonObject city) {
		JsonObject coord = new JsonObject();
		coord.add("lon", city.get("lon"));
		coord.add("lat", city.get("lat"));
		return coord;
	}

	private static JsonObject wind() {
		JsonObject wind = new JsonObject();
		wind.addProperty("speed", 3.5);
		wind.addProperty("deg", 200);
		return wind;
	}

	private static JsonObject clouds(JsonObject condition) {
		int id = condition.get("id").getAsInt();
		JsonObject clouds = new JsonObject();
		// Cloud cover comes from the condition id instead of a measurement: 800 gives 0, 802 gives
		// 50, 804 gives 100, and any id under 800 gives 90.
		clouds.addProperty("all", id == 800 ? 0 : id > 800 ? (id - 800) * 25 : 90);
		return clouds;
	}

	/** The data is in F; metric requests get C. */
	private static double temp(double f, boolean metric) {
		return metric ? Math.round((f - 32) * 50 / 9.0) / 10.0 : f;
	}

	/** Today's midnight, UTC, in seconds. */
	private static long today() {
		long now = System.currentTimeMillis() / 1000;
		return now - now % 86400;
	}
}
