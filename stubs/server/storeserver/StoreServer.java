/*
 * Stand-in for the store server: a small HTTP server on this machine that answers the two URLs
 * that Config names, from the categories and stores in stores.json beside it. Tests and the start
 * command start it inside their own JVM.
 */
package storeserver;

import com.config.Config;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StoreServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	// A system property, so that one server serves the whole JVM, whichever class loader asks.
	private static final String STARTED = "storeserver.started";

	public static synchronized void start() throws IOException {

		if (System.getProperty(STARTED) != null) {
			return;
		}
		JsonNode data;
		try (InputStream in = StoreServer.class.getResourceAsStream("stores.json")) {
			data = MAPPER.readTree(in);
		}
		URI categories = URI.create(Config.GET_SEARCH_CATEGORIES_JSON_URL);
		URI search = URI.create(Config.GET_SEARCH_STORES_JSON_URL);

		HttpServer server = HttpServer.create(new InetSocketAddress(categories.getHost(), categories.getPort()), 0);
		server.createContext(categories.getPath(), exchange -> {
			ObjectNode answer = MAPPER.createObjectNode();
			answer.set("categories", data.get("categories"));
			reply(exchange, answer);
		});
		server.createContext(search.getPath(), exchange -> reply(exchange, search(data.get("stores"), readForm(exchange))));
		server.start();
		System.setProperty(STARTED, "true");
	}

	// Filters by keywords (name or address), category_id (0 or -1: all) and radius in km around
	// lat/lon (-1: no radius), then returns the page min_count (offset) / max_count (size).
	static ObjectNode search(JsonNode stores, Map<String, String> form) {

		String keywords = form.getOrDefault("keywords", "").toLowerCase();
		int categoryId = Integer.parseInt(form.getOrDefault("category_id", "0"));
		double radius = Double.parseDouble(form.getOrDefault("radius", "-1"));
		double lat = Double.parseDouble(form.getOrDefault("lat", "0"));
		double lon = Double.parseDouble(form.getOrDefault("lon", "0"));
		int minCount = Integer.parseInt(form.getOrDefault("min_count", "0"));
		int maxCount = Integer.parseInt(form.getOrDefault("max_count", "0"));

		ArrayNode page = MAPPER.createArrayNode();
		int matches = 0;

		for (JsonNode node : stores) {
			ObjectNode store = node.deepCopy();

			if (!store.get("store_name").asText().toLowerCase().contains(keywords)
					&& !store.get("store_address").asText().toLowerCase().contains(keywords)) {
				continue;
			}
			if (categoryId > 0 && store.get("category_id").asInt() != categoryId) {
				continue;
			}
			double distance = -1;
			if (radius != -1) {
				distance = distanceKm(lat, lon, store.get("lat").asDouble(), store.get("lon").asDouble());
				if (distance > radius) {
					continue;
				}
			}
			store.put("distance", distance);

			if (matches >= minCount && matches < minCount + maxCount) {
				page.add(store);
			}
			matches++;
		}

		ObjectNode answer = MAPPER.createObjectNode();
		answer.set("stores", page);
		answer.put("result_count", page.size());
		answer.put("total_no_of_rows", matches);
		return answer;
	}

	// The great-circle distance, in km.
	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {

		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {

		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, JsonNode answer) throws IOException {

		byte[] body = MAPPER.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
