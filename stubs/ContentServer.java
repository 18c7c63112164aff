/*
 * Stand-in for the app's server, which cannot be had here: a small HTTP server for runs and tests
 * on this machine. Start it with
 *     java stubs/ContentServer.java PORT FOLDER
 * and point the "server" setting of src/main/assets/config.json at it (http://localhost:PORT).
 *
 * - GET serves the files of FOLDER. With a "keyword" query, a list file keeps only the items whose
 *   title holds the keyword (a list file has one item a line between {"items":[ and ]}).
 * - POST /login with a user and password listed in FOLDER/users.properties answers {"token":...}
 *   with a new token; other users get 403 and {"error":...}. Sign-in is a stand-in only.
 * - Any other form POST is kept: appended to FOLDER/posts.txt, answered with {}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " on http://localhost:" + args[0]);
	}

	public static HttpServer start(int port, File folder) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, folder);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange, File folder) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			final Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if ("/login".equals(path)) {
				final Properties users = new Properties();
				try (InputStream in = new FileInputStream(new File(folder, "users.properties"))) {
					users.load(in);
				}
				final String password = users.getProperty(String.valueOf(form.get("user")));
				if (password != null && password.equals(form.get("password"))) {
					send(exchange, 200, "{\"token\":\"" + UUID.randomUUID() + "\"}");
				} else {
					send(exchange, 403, "{\"error\":\"Wrong user or password\"}");
				}
			} else {
				Files.writeString(new File(folder, "posts.txt").toPath(), path + " " + form + "\n", StandardOpenOption.CREATE,
						StandardOpenOption.APPEND);
				send(exchange, 200, "{}");
			}
			return;
		}
		final File file = new File(folder, path);
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, "{\"error\":\"not found\"}");
			return;
		}
		final String keyword = query.get("keyword");
		if (keyword == null) {
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
			final byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			return;
		}
		final List<String> items = new ArrayList<>();
		final Pattern title = Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"");
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			final Matcher m = title.matcher(line);
			if (line.trim().startsWith("{\"") && m.find() && m.group(1).toLowerCase().contains(keyword.toLowerCase())) {
				items.add(line.trim().replaceAll(",$", ""));
			}
		}
		send(exchange, 200, "{\"items\":[\n" + String.join(",\n", items) + "\n]}");
	}

	static Map<String, String> parse(String pairs) {
		final Map<String, String> map = new LinkedHashMap<>();
		for (String pair : pairs == null || pairs.isEmpty() ? new String[0] : pairs.split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static void send(HttpExchange exchange, int status, String json) throws IOException {
		final byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
