/*
 * Stand-in for the update server that CatalogUpdateScreen asks for the catalog
 * (http://update-server.example/fcgid/sou.fcg?protocol=4&shell_id=..&brand_mod=..&catalog_id=..
 * &catalog_ver=..&compress=0), written from that caller alone. It answers from a catalog file in
 * the format CatalogStore parses:
 *   - catalog_ver at or above the file's catalog version: a catalog with no products, so the
 *     screen keeps its stored catalog (and says it is the newest version when that holds nothing
 *     newer);
 *   - a lower catalog_ver: the whole file (its products, among them 3628 with its download link);
 *   - another path (404), another method (405), or a query it does not know (400): an error status.
 * The MIDlet keeps its URL: run it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, and this
 * server receives the proxy-style request "GET http://update-server.example/fcgid/sou.fcg?...".
 *
 * Run (JDK 17): java stubs/UpdateServer.java PORT CATALOGFILE
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

	private static final String PATH = "/fcgid/sou.fcg";

	private final Path catalogFile;

	UpdateServer(Path catalogFile) {
		this.catalogFile = catalogFile;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/UpdateServer.java PORT CATALOGFILE");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		UpdateServer server = new UpdateServer(Path.of(args[1]));
		server.catalog(); // fail at start, not at the first request, when the file is unusable
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("update stand-in on 127.0.0.1:" + port + " serving " + args[1]);
	}

	/** The catalog file's text, with the attributes the answer needs. */
	record Catalog(String text, String catalogId, int version, String shellId) {
	}

	Catalog catalog() throws IOException {
		String text = Files.readString(catalogFile, StandardCharsets.UTF_8);
		Matcher tag = Pattern.compile("<catalog\\b[^>]*>").matcher(text);
		if (!tag.find())
			throw new IOException(catalogFile + ": no <catalog> element");
		String catalogTag = tag.group();
		String id = attribute(catalogTag, "id");
		String version = attribute(catalogTag, "version");
		if (id == null || version == null)
			throw new IOException(catalogFile + ": <catalog> needs id and version");
		Matcher shell = Pattern.compile("<shell\\b[^>]*>").matcher(text);
		String shellId = shell.find() ? attribute(shell.group(), "id") : null;
		return new Catalog(text, id, Integer.parseInt(version), shellId);
	}

	private static String attribute(String tag, String name) {
		Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		int status;
		String body;
		try {
			if (!PATH.equals(uri.getPath())) {
				status = 404;
				body = "unknown path\n";
			} else if (!"GET".equals(exchange.getRequestMethod())) {
				status = 405;
				body = "only GET\n";
			} else {
				Catalog catalog = catalog();
				Map<String, String> query = parseQuery(uri.getRawQuery());
				String problem = check(query, catalog);
				if (problem != null) {
					status = 400;
					body = problem + "\n";
				} else if (Integer.parseInt(query.get("catalog_ver")) >= catalog.version()) {
					status = 200;
					body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n<catalog id=\""
						+ catalog.catalogId() + "\" version=\"" + catalog.version() + "\"></catalog>\n</response>\n";
				} else {
					status = 200;
					body = catalog.text();
				}
			}
		} catch (IOException e) {
			status = 500;
			body = "catalog file: " + e.getMessage() + "\n";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
			status == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
		System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + status);
	}

	/** Why the query is not one this server knows, or null when it is. */
	private static String check(Map<String, String> query, Catalog catalog) {
		if (!"4".equals(query.get("protocol")))
			return "unknown protocol";
		if (query.get("shell_id") == null
			|| (catalog.shellId() != null && !catalog.shellId().equals(query.get("shell_id"))))
			return "unknown shell_id";
		if (!catalog.catalogId().equals(query.get("catalog_id")))
			return "unknown catalog_id";
		String ver = query.get("catalog_ver");
		if (ver == null || !ver.matches("-?\\d{1,9}"))
			return "bad catalog_ver";
		String compress = query.get("compress");
		if (compress != null && !compress.equals("0"))
			return "only compress=0";
		return null;
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw == null)
			return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}
}
