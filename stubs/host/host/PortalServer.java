/*
 * Stand-in for the game portal server, which cannot be reached here: a small HTTP server on
 * localhost at the port that the app's get_base_url_xml names, serving the files of a folder
 * (stubs/portal) and answering the push token grant as the portal does. The tests and the start
 * command (AppLauncher) use it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class PortalServer {

	/** The port of get_base_url_xml in src/main/res/values/strings.xml. */
	public static final int PORT = 28461;

	/** The folder of the portal's files. */
	public static final File PORTAL = new File("stubs/portal");

	private static PortalServer server = null;

	private volatile File root = PORTAL;
	private final Map<String, String> grant = new HashMap<String, String>();
	private int grants = 0;

	private PortalServer() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * Starts the server once in this process and serves stubs/portal.
	 */
	public static synchronized PortalServer start() throws IOException {
		if (server == null) {
			server = new PortalServer();
		}
		server.serve(PORTAL);
		return server;
	}

	/**
	 * Serves the files of another folder from now on.
	 */
	public void serve(File folder) {
		root = folder;
	}

	/**
	 * The fields (token, id, type) of the last push token grant posted, or an empty map.
	 */
	public synchronized Map<String, String> lastGrant() {
		return new HashMap<String, String>(grant);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (exchange.getRequestMethod().equals("POST") && path.equals("/api/notification-grant.xml")) {
			body = grant(read(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(root, path.substring(1));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "Not Found".getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(path));
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Keeps the token, id and type of a grant ("&token=T&id=I&type=2") and answers code 0 with a
	 * new cid.
	 */
	private synchronized String grant(String form) throws IOException {
		grant.clear();
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				grant.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		grants++;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"0\"><cid>" + grants + "</cid></response>";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		} else if (path.endsWith(".html") || path.endsWith("/")) {
			return "text/html; charset=UTF-8";
		}
		return "text/xml; charset=UTF-8";
	}
}
