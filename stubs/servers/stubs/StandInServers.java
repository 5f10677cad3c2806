package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-ins for the six servers the app names, which can't be had here. stubs/data/hosts points
 * their names at this machine; they listen on ports 80 (http) and 443 (https, certificate
 * stubs/data/standin.p12) and answer from the files in dataDir:
 * <ul>
 * <li>forecast.example: GET /pollenforecast_uk.xml serves pollenforecast_uk.xml;</li>
 * <li>pollen.example: GET /uk_pollen_day0.gif serves uk_pollen_day0.gif;</li>
 * <li>api.example: GET /hayfever/api.locations/findNearest/ answers a JSON object whose first key
 * is the place of places.csv (name,latitude,longitude) nearest to the latitude and longitude asked;</li>
 * <li>stores.example: GET /hayfever/api.stores/get/ answers the sell points of stores.json within
 * STORE_RANGE degrees of the location asked, nearest first;</li>
 * <li>subscribe.example: POST /emailservice/aanmelden_mobiel.php records the address and the
 * newsletter choice in subscriptions;</li>
 * <li>push.example: POST /api/v1/token/register checks X-Auth-Hash against PUSH_API_KEY, refuses
 * a wrong one with 401, and keeps the token with its data in tokens.</li>
 * </ul>
 */
public final class StandInServers {
	public static final String PUSH_API_KEY = "YOUR_PUSH_API_KEY";
	public static final double STORE_RANGE = 0.5;

	public static volatile File dataDir = new File("stubs/data");
	public static final List<Map<String, String>> subscriptions = new ArrayList<>();
	public static final Map<String, String> tokens = new HashMap<>();

	private static boolean started;

	private StandInServers() {
	}

	public static synchronized void start() throws Exception {
		if (started)
			return;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/pollenforecast_uk.xml", fileHandler("pollenforecast_uk.xml", "text/xml"));
		http.createContext("/uk_pollen_day0.gif", fileHandler("uk_pollen_day0.gif", "image/gif"));
		http.createContext("/hayfever/api.stores/get/", StandInServers::stores);
		http.createContext("/emailservice/aanmelden_mobiel.php", StandInServers::subscribe);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		https.createContext("/hayfever/api.locations/findNearest/", StandInServers::findNearest);
		https.createContext("/api/v1/token/register", StandInServers::register);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		started = true;
	}

	private static SSLContext serverContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/data/standin.p12"))) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static HttpHandler fileHandler(String name, String type) {
		return ex -> {
			File f = new File(dataDir, name);
			if (!f.isFile()) {
				answer(ex, 404, "text/plain", "not found");
				return;
			}
			answer(ex, 200, type, Files.readAllBytes(f.toPath()));
		};
	}

	private static void findNearest(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		double lat = Double.parseDouble(q.get("latitude"));
		double lon = Double.parseDouble(q.get("longitude"));
		String nearest = null;
		double best = Double.MAX_VALUE;
		for (String line : Files.readAllLines(new File(dataDir, "places.csv").toPath())) {
			String[] p = line.split(",");
			if (p.length < 3)
				continue;
			double d = distance(lat, lon, Double.parseDouble(p[1]), Double.parseDouble(p[2]));
			if (d < best) {
				best = d;
				nearest = p[0];
			}
		}
		Map<String, Double> body = new HashMap<>();
		if (nearest != null)
			body.put(nearest, best);
		answer(ex, 200, "application/json", new Gson().toJson(body));
	}

	private static void stores(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		double lat = Double.parseDouble(q.get("latitude"));
		double lon = Double.parseDouble(q.get("longitude"));
		String json = new String(Files.readAllBytes(new File(dataDir, "stores.json").toPath()), StandardCharsets.UTF_8);
		List<Map<String, String>> all = new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
		List<Map<String, String>> near = new ArrayList<>();
		for (Map<String, String> sp : all) {
			double spLat = Double.parseDouble(sp.get("latitude"));
			double spLon = Double.parseDouble(sp.get("longitude"));
			if (Math.abs(spLat - lat) <= STORE_RANGE && Math.abs(spLon - lon) <= STORE_RANGE)
				near.add(sp);
		}
		near.sort((a, b) -> Double.compare(
				distance(lat, lon, Double.parseDouble(a.get("latitude")), Double.parseDouble(a.get("longitude"))),
				distance(lat, lon, Double.parseDouble(b.get("latitude")), Double.parseDouble(b.get("longitude")))));
		answer(ex, 200, "application/json", new Gson().toJson(near));
	}

	private static void subscribe(HttpExchange ex) throws IOException {
		Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (!"POST".equals(ex.getRequestMethod()) || form.get("email") == null) {
			answer(ex, 400, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><response><status>ERROR</status></response>");
			return;
		}
		synchronized (subscriptions) {
			subscriptions.add(form);
		}
		answer(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><response><status>OK</status></response>");
	}

	private static void register(HttpExchange ex) throws IOException {
		Map<String, String> auth = new HashMap<>();
		String header = ex.getRequestHeaders().getFirst("X-Auth-Hash");
		for (String part : (header == null ? "" : header).split(",")) {
			String[] kv = part.split("=", 2);
			if (kv.length == 2)
				auth.put(kv[0], kv[1]);
		}
		String expected = sha1(auth.get("consumer") + "-" + PUSH_API_KEY + "-" + auth.get("nonce"));
		Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (!expected.equals(auth.get("hash")) || form.get("token") == null) {
			answer(ex, 401, "application/json", "{\"status\":\"refused\"}");
			return;
		}
		synchronized (tokens) {
			tokens.put(form.get("token"), form.get("data"));
		}
		answer(ex, 200, "application/json", "{\"status\":\"ok\"}");
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		return Math.hypot(lat1 - lat2, lon1 - lon2);
	}

	private static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.ISO_8859_1));
			return String.format("%040x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String part : raw.split("&")) {
			String[] kv = part.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
		answer(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
