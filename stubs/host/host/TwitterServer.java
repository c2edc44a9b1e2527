/*
 * Stand-in for Twitter's sign-in and posting service, which cannot be reached here: a small HTTP
 * server on localhost that twitter4j reaches through src/test/resources/twitter4j.properties. It
 * issues a request token for a consumer, makes the access token from the request token and the
 * verifier that the sign-in page returned, and posts statuses: 401 without an access token, 403 for
 * a status posted before. Signatures are not checked. The Twitter tests use it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TwitterServer {

	/** The port of src/test/resources/twitter4j.properties. */
	public static final int PORT = 28462;

	private static TwitterServer server = null;

	private final Set<String> requestTokens = new HashSet<String>();
	private final Set<String> posted = new HashSet<String>();
	private long statuses = 0;

	private TwitterServer() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * Starts the server once in this process.
	 */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = new TwitterServer();
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// twitter4j signs in the Authorization header and sends the callback, the verifier and the
		// status in the body.
		Map<String, String> oauth = fields(exchange.getRequestHeaders().getFirst("Authorization"));
		oauth.putAll(fields(read(exchange)));
		int status = 200;
		String body;
		if (path.equals("/oauth/request_token")) {
			if (empty(oauth.get("oauth_consumer_key"))) {
				status = 401;
				body = "No consumer key.";
			} else {
				String token = UUID.randomUUID().toString();
				requestTokens.add(token);
				body = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
						+ "&oauth_callback_confirmed=true";
			}
		} else if (path.equals("/oauth/access_token")) {
			String token = oauth.get("oauth_token");
			String verifier = oauth.get("oauth_verifier");
			if (!requestTokens.contains(token) || empty(verifier)) {
				status = 401;
				body = "Invalid request token or verifier.";
			} else {
				body = "oauth_token=" + token + "-" + verifier + "&oauth_token_secret=" + UUID.randomUUID();
			}
		} else if (path.equals("/1.1/statuses/update.json")) {
			String text = oauth.get("status");
			// Any non-empty oauth_token is accepted here, even one this server never issued,
			// unlike Twitter, which answers 401 for a token it does not know.
			if (empty(oauth.get("oauth_token"))) {
				status = 401;
				body = error(32, "Could not authenticate you.");
			} else if (!posted.add(text)) {
				status = 403;
				body = error(187, "Status is a duplicate.");
			} else {
				statuses++;
				body = "{\"id\":" + statuses + ",\"id_str\":\"" + statuses + "\",\"text\":\""
						+ text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
			}
		} else {
			status = 404;
			body = "Not Found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json")
				? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * The pairs of a form body or of an OAuth header (OAuth a="1", b="2"), decoded.
	 */
	private static Map<String, String> fields(String text) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		if (text == null) {
			return fields;
		}
		for (String pair : text.replaceFirst("^OAuth ", "").split("[&,]")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				String value = pair.substring(equals + 1).trim().replaceAll("^\"|\"$", "");
				fields.put(pair.substring(0, equals).trim(), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return fields;
	}

	private static String error(int code, String message) {
		return "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}";
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	private static String read(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(bytes);
		return bytes.toString("UTF-8");
	}
}
