/*
 * Stand-in for the Twitter REST API, not Twitter itself: a loopback HTTP server that answers the
 * four calls the tags make through twitter4j 2.2.6 (mentions, direct messages, destroying a direct
 * message, following a user) from a data file, in the JSON twitter4j parses. Start it with
 *   java stubs/TwitterStub.java PORT stubs/sample.txt
 * and point twitter4j at it with -Dtwitter4j.restBaseURL=http://localhost:PORT/1/
 * The signed-in user is the number before the '-' in the request's oauth_token. Data lines, by
 * '|' (see sample.txt): user|id|screen_name|name|location|description|url|profile_image_url,
 * status|id|user id|created_at|text and message|id|sender id|recipient id|created_at|text.
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TwitterStub {

	private static final DateTimeFormatter CREATED_AT = DateTimeFormatter
			.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC);
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final List<String[]> statuses = new ArrayList<String[]>();
	private final List<String[]> messages = new ArrayList<String[]>();
	private final HttpServer server;

	public TwitterStub(int port, Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("user")) {
				users.put(f[1], f);
			} else if (f[0].equals("status")) {
				statuses.add(f);
			} else if (f[0].equals("message")) {
				messages.add(f);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/1/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		TwitterStub stub = new TwitterStub(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Twitter stand-in at http://localhost:" + stub.getPort() + "/1/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Requests are chosen by path alone, whatever the HTTP method, whereas Twitter's API requires
	 * POST for destroying a message and for following.
	 */
	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/1/".length());
		Map<String, String> query = new HashMap<String, String>();
		if (ex.getRequestURI().getRawQuery() != null) {
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		// The user comes straight from the token's leading digits; the OAuth signature, which
		// Twitter checks, is never verified here, so any secrets are accepted.
		Matcher m = Pattern.compile("oauth_token=\"(\\d+)-")
				.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
		String[] me = m.find() ? users.get(m.group(1)) : null;
		String body = null;
		if (me == null) {
			reply(ex, 401, error("Could not authenticate you", path));
			return;
		} else if (path.equals("statuses/mentions.json")) {
			Pattern mention = Pattern.compile("(?i)@" + Pattern.quote(me[2]) + "\\b");
			body = list(statuses, query, s -> mention.matcher(s[4]).find(), this::status);
		} else if (path.equals("direct_messages.json")) {
			body = list(messages, query, d -> d[3].equals(me[1]), this::message);
		} else if ((m = Pattern.compile("direct_messages/destroy/(\\d+)\\.json").matcher(path)).matches()) {
			for (String[] d : messages) {
				if (d[1].equals(m.group(1)) && (d[2].equals(me[1]) || d[3].equals(me[1]))) {
					messages.remove(d);
					body = message(d);
					break;
				}
			}
		} else if (path.equals("friendships/create.json")) {
			for (String[] u : users.values()) {
				if (u[2].equalsIgnoreCase(query.get("screen_name"))) {
					body = user(u);
				}
			}
		}
		if (body == null) {
			reply(ex, 404, error("Sorry, that page does not exist", path));
		} else {
			reply(ex, 200, body);
		}
	}

	/** Newest first: the rows that match, with ids above since_id, at most count (20 unless given). */
	private String list(List<String[]> rows, Map<String, String> query, Predicate<String[]> match,
			Function<String[], String> json) {
		long sinceId = Long.parseLong(query.getOrDefault("since_id", "0"));
		return rows.stream().filter(match).filter(r -> Long.parseLong(r[1]) > sinceId)
				.sorted((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])))
				.limit(Long.parseLong(query.getOrDefault("count", "20"))).map(json)
				.collect(Collectors.joining(",", "[", "]"));
	}

	private String user(String[] u) {
		return "{\"id\":" + u[1] + ",\"screen_name\":" + str(u[2]) + ",\"name\":" + str(u[3])
				+ ",\"location\":" + str(u[4]) + ",\"description\":" + str(u[5]) + ",\"url\":"
				+ str(u[6]) + ",\"profile_image_url\":" + str(u[7]) + "}";
	}

	private String status(String[] s) {
		return "{\"id\":" + s[1] + ",\"created_at\":" + date(s[3]) + ",\"text\":" + text(s[4])
				+ ",\"user\":" + user(users.get(s[2])) + "}";
	}

	private String message(String[] d) {
		String[] sender = users.get(d[2]);
		String[] recipient = users.get(d[3]);
		return "{\"id\":" + d[1] + ",\"created_at\":" + date(d[4]) + ",\"text\":" + text(d[5])
				+ ",\"sender_id\":" + d[2] + ",\"recipient_id\":" + d[3] + ",\"sender_screen_name\":"
				+ str(sender[2]) + ",\"recipient_screen_name\":" + str(recipient[2]) + ",\"sender\":"
				+ user(sender) + ",\"recipient\":" + user(recipient) + "}";
	}

	private static String error(String message, String path) {
		return "{\"error\":" + str(message) + ",\"request\":" + str("/1/" + path) + "}";
	}

	private static String date(String iso) {
		return str(CREATED_AT.format(Instant.parse(iso)));
	}

	/** Tweet text comes HTML-escaped, as twitter4j expects; it unescapes it again. */
	private static String text(String s) {
		return str(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}

	/** A JSON string, or null for an empty field. */
	private static String str(String s) {
		if (s.isEmpty()) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
