/*
 * Working replacement for the app's theme and statistics servers, which can't be had here.
 * JDK only; run it as `java stubs/server/ThemeServer.java [port]` (port 8090 by default) and point
 * the app at it with -Dtheme.server=http://127.0.0.1:<port>.
 *
 * POST /inputapi/theme/list answers the catalogue in themes.tsv as the JSON the app reads, with
 * image URLs on this server (GET /images/<id>.png). POST /logcollect/... records each report.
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

public class ThemeServer {

	private static final Path DIR = Path.of("stubs", "server");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/inputapi/theme/list", exchange -> {
			String form = readForm(exchange);
			System.out.println("theme list asked for " + form);
			send(exchange, 200, themeList("http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/images/", exchange -> {
			Path image = DIR.resolve("images").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
			if (Files.isRegularFile(image)) {
				send(exchange, 200, Files.readAllBytes(image));
			} else {
				send(exchange, 404, new byte[0]);
			}
		});
		server.createContext("/logcollect/behavior/", exchange -> {
			System.out.println("report " + exchange.getRequestURI().getPath() + ": " + readForm(exchange));
			send(exchange, 200, new byte[0]);
		});
		server.start();
		System.out.println("theme server on http://127.0.0.1:" + port);
	}

	private static String themeList(String base) throws IOException {
		StringBuilder data = new StringBuilder();
		for (String line : Files.readAllLines(DIR.resolve("themes.tsv"), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			String image = base + "/images/" + f[0] + ".png";
			data.append(data.length() == 0 ? "" : ",").append("{\"id\":").append(Integer.parseInt(f[0]))
					.append(",\"showName\":").append(quote(f[1]))
					.append(",\"logoUrl\":").append(quote(image))
					.append(",\"previewUrl\":").append(quote(image))
					.append(",\"googlePlayUrl\":").append(quote(f[2]))
					.append(",\"description\":").append(quote(f[3])).append('}');
		}
		return "{\"code\":\"0\",\"message\":\"ok\",\"data\":[" + data + "]}";
	}

	private static String quote(String value) {
		return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static String readForm(HttpExchange exchange) throws IOException {
		return URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
