/*
 * Stand-in for the Twitter API, which can't be had here: an HTTP server on 127.0.0.1 that does
 * the work of the OAuth 1.0a and REST calls TwitterBridge makes through twitter4j 2.2.6 (request
 * token, authorization page with a PIN, access token, status update, home timeline). Tests point
 * twitter4j at it with its twitter4j.* system properties.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterApiStub implements HttpHandler {
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	/** PIN of each request token not yet exchanged. */
	private final Map<String, String> pins = new HashMap<>();
	/** Screen name of each access token's user. */
	private final Map<String, String> users = new HashMap<>();
	/** Each user's statuses, oldest first. */
	private final Map<String, List<JSONObject>> statuses = new HashMap<>();
	private long nextId = 1;

	public TwitterApiStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private String fresh() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private static Map<String, String> decodePairs(String text, String separator, Pattern pattern) {
		Map<String, String> values = new HashMap<>();
		if (text == null) {
			return values;
		}
		if (pattern != null) {
			for (Matcher m = pattern.matcher(text); m.find();) {
				values.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
			return values;
		}
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String twitterDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private JSONObject status(String user, String text) throws JSONException {
		String now = twitterDate(new Date());
		JSONObject author = new JSONObject().put("id", Long.parseLong(user.substring(4))).put("name", user)
				.put("screen_name", user).put("created_at", now);
		return new JSONObject().put("id", nextId++).put("text", text).put("created_at", now).put("source", "web")
				.put("truncated", false).put("favorited", false).put("user", author);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// OAuth parameters come in the Authorization header or, like the status, in the form body
		Map<String, String> oauth = decodePairs(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&", null);
		oauth.putAll(decodePairs(exchange.getRequestHeaders().getFirst("Authorization"), null, OAUTH_PARAM));
		String user = users.get(oauth.get("oauth_token"));
		int code = 200;
		String body;
		try {
			if (path.equals("/oauth/request_token")) {
				String token = fresh();
				pins.put(token, String.valueOf(1000000 + random.nextInt(9000000)));
				body = "oauth_token=" + token + "&oauth_token_secret=" + fresh() + "&oauth_callback_confirmed=true";
			} else if (path.equals("/oauth/authorize")) {
				// Twitter's authorize page makes the user sign in and approve the app before it
				// shows a PIN. This stub shows the PIN at once to any request naming a pending
				// request token.
				String pin = pins.get(decodePairs(exchange.getRequestURI().getRawQuery(), "&", null).get("oauth_token"));
				code = pin == null ? 404 : 200;
				body = pin == null ? "Unknown request token" : "<html><body><p>Your PIN: <code>" + pin + "</code></p></body></html>";
			} else if (path.equals("/oauth/access_token")) {
				String pin = pins.get(oauth.get("oauth_token"));
				if (pin != null && pin.equals(oauth.get("oauth_verifier"))) {
					pins.remove(oauth.get("oauth_token"));
					// access tokens start with the user's id, as twitter4j expects
					long userId = users.size() + 1;
					String token = userId + "-" + fresh();
					String name = "user" + userId;
					users.put(token, name);
					body = "oauth_token=" + token + "&oauth_token_secret=" + fresh() + "&user_id=" + userId + "&screen_name=" + name;
				} else {
					code = 401;
					body = "Invalid request token or PIN";
				}
			} else if (user == null) {
				code = path.startsWith("/1/statuses/") ? 401 : 404;
				body = "{\"error\":\"Could not authenticate you.\"}";
			} else if (path.equals("/1/statuses/update.json")) {
				String text = oauth.get("status");
				List<JSONObject> own = statuses.computeIfAbsent(user, k -> new ArrayList<>());
				boolean duplicate = false;
				for (JSONObject s : own) {
					duplicate |= s.getString("text").equals(text);
				}
				if (duplicate) {
					code = 403;
					body = "{\"error\":\"Status is a duplicate.\"}";
				} else {
					JSONObject s = status(user, text);
					own.add(s);
					body = s.toString();
				}
			} else if (path.equals("/1/statuses/home_timeline.json")) {
				// Twitter's home timeline also holds statuses of followed accounts and returns 20
				// by default. This stub returns all of the user's own statuses, newest first.
				JSONArray timeline = new JSONArray();
				List<JSONObject> own = statuses.getOrDefault(user, new ArrayList<>());
				for (int i = own.size() - 1; i >= 0; i--) {
					timeline.put(own.get(i));
				}
				body = timeline.toString();
			} else {
				code = 404;
				body = "Not found";
			}
		} catch (JSONException e) {
			code = 500;
			body = e.toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
