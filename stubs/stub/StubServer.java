/*
 * Stand-in for the weather service and the theme server, for the start example and the tests.
 * A JDK HttpServer on this machine, reached as the HTTP proxy (http.proxyHost/http.proxyPort),
 * so requests for any host named in the code come here. It answers from the files in stubs/data.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {

	/** Kept in the system properties: each Robolectric sandbox loads this class anew, the JVM has one server. */
	private static final String SERVER = "stub.server";

	/** Starts the server once, on the port that http.proxyPort names. */
	public static synchronized void start() throws IOException {
		if (System.getProperties().get(SERVER) == null) {
			int port = Integer.parseInt(System.getProperty("http.proxyPort"));
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", StubServer::handle);
			server.start();
			System.getProperties().put(SERVER, server);
		}
	}

	public static synchronized void stop() {
		HttpServer server = (HttpServer) System.getProperties().remove(SERVER);
		if (server != null) {
			server.stop(0);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (!WeatherStub.handle(exchange, path, query) && !ThemeStub.handle(exchange, path, query)) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** A file of stubs/data (the folder can be moved with -Dstub.data). */
	static byte[] data(String name) throws IOException {
		return Files.readAllBytes(new File(System.getProperty("stub.data", "stubs/data"), name).toPath());
	}
}
