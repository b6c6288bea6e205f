/*
 * Stand-in for the app's two web services, which can't be had here: the town search
 * (/gw_android.php?CITY=) and the pollen forecast (/gateway.php?TYPE=droid_detail|droid_overview&GET=).
 * It answers from towns.tsv and levels.tsv beside it, as plain UTF-8 JSON in the shapes of the
 * app's gson classes. Run it as `java stubs/PollenServices.java [data folder] [port]`; it listens
 * on 127.0.0.1, port 80 unless another is given. stubs/hosts points the app's host names here.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PollenServices {

	/** The pollen types in the lexicon order of the app's Global: the list position is the type. */
	static final String[] POLLEN = { "Erle", "Hasel", "Pappel", "Weide", "Ulme", "Birke", "Buche",
			"Ampfer", "Roggen", "Gräser", "Eiche", "Wegerich", "Beifuß", "Ambrosia" };

	record Town(String zip, String name, String region) {}

	final List<Town> towns = new ArrayList<>();
	/** Region code or zip to 14 groups of three day levels. */
	final Map<String, String[]> levels = new HashMap<>();

	PollenServices(Path data) throws IOException {
		for (String[] f : rows(data.resolve("towns.tsv"))) {
			towns.add(new Town(f[0], f[1], f[2]));
		}
		for (String[] f : rows(data.resolve("levels.tsv"))) {
			levels.put(f[0], f[1].split(" "));
		}
	}

	static List<String[]> rows(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	String search(String text) {
		String needle = text.trim().toLowerCase(Locale.GERMAN);
		StringBuilder data = new StringBuilder();
		for (Town t : towns) {
			if (!needle.isEmpty() && (t.name.toLowerCase(Locale.GERMAN).contains(needle) || t.zip.startsWith(needle))) {
				data.append(data.length() == 0 ? "" : ",")
						.append("{\"city\":").append(quote(t.name)).append(",\"zip\":").append(quote(t.zip)).append('}');
			}
		}
		if (data.length() == 0) {
			return "{\"status\":\"error\",\"error\":{\"msg\":" + quote("Keine Orte zu " + text) + ",\"code\":404}}";
		}
		return "{\"status\":\"yay\",\"data\":[" + data + "]}";
	}

	String forecast(String type, String get) {
		List<Town> found = new ArrayList<>();
		for (Town t : towns) {
			boolean match = "droid_detail".equals(type) ? t.zip.equals(get)
					: "droid_overview".equals(type) && ("ger".equals(get) || t.region.equals(get));
			if (match) {
				found.add(t);
			}
		}
		if (found.isEmpty()) {
			return "{\"status\":\"error\"}";
		}
		LocalDate today = LocalDate.now();
		StringBuilder json = new StringBuilder("{\"status\":\"ok\"");
		for (int d = 0; d < 3; d++) {
			json.append(",\"day").append(d + 1).append("\":").append(quote(today.plusDays(d).toString()));
		}
		json.append(",\"cities\":[");
		for (Town t : found) {
			String[] own = levels.getOrDefault(t.zip, levels.get(t.region));
			json.append(t == found.get(0) ? "" : ",").append("{\"zip\":").append(quote(t.zip))
					.append(",\"city\":").append(quote(t.name)).append(",\"pollen\":[");
			for (int p = 0; p < POLLEN.length; p++) {
				json.append(p == 0 ? "" : ",").append("{\"label\":").append(quote(POLLEN[p]))
						.append(",\"type\":").append(quote(Integer.toString(p)));
				for (int d = 0; d < 3; d++) {
					json.append(",\"day").append(d + 1).append("\":").append(quote(own[p].substring(d, d + 1)));
				}
				json.append('}');
			}
			json.append("]}");
		}
		return json.append("]}").toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	static void answer(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		PollenServices services = new PollenServices(Path.of(args.length > 0 ? args[0] : "stubs"));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gw_android.php", ex -> {
			answer(ex, 200, services.search(query(ex).getOrDefault("CITY", "")));
		});
		server.createContext("/gateway.php", ex -> {
			Map<String, String> q = query(ex);
			answer(ex, 200, services.forecast(q.get("TYPE"), q.getOrDefault("GET", "")));
		});
		server.createContext("/", ex -> answer(ex, 404, "{\"status\":\"error\"}"));
		server.start();
		System.out.println("PollenServices on 127.0.0.1:" + port);
	}
}
