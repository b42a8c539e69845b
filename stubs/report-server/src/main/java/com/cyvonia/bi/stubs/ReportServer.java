package com.cyvonia.bi.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the report server that RestClient talks to, which can't be had here. It listens
 * on 127.0.0.1 under /ReportService and does the real work of its REST interface as RestClient
 * uses it:
 * <ul>
 * <li>GET /ReportService/auth/login/&lt;user&gt;?src=..&amp;pwd=..&amp;devid=.. checks the
 * password against the accounts it was started with and answers {"token", "user"} with a fresh
 * random token, which it remembers for that user; a wrong account gets 401 and a short text.</li>
 * <li>Any other request under /ReportService needs the query parameters user and that user's
 * current token, else 401. It answers 200 with a JSON echo of what arrived: method, path, query,
 * contentType and the body as form fields, multipart parts or text.</li>
 * </ul>
 * Usage: ReportServer &lt;port&gt; [user:password ...]
 */
public class ReportServer {

	public static final String BASE = "/ReportService";
	private static final String LOGIN = BASE + "/auth/login/";
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private final HttpServer server;
	private final Map<String, String> passwords;
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * Starts listening on 127.0.0.1 and the given port, 0 for a free one.
	 */
	public ReportServer(int port, Map<String, String> passwords) throws IOException {
		this.passwords = passwords;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE, exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public String getUri() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		JSONObject query = parseForm(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();

		if ("GET".equals(method) && path.startsWith(LOGIN)) {
			String user = path.substring(LOGIN.length());
			String password = passwords.get(user);
			if (password == null || !password.equals(query.optString("pwd", null))) {
				send(exchange, 401, "text/plain", "wrong user or password");
				return;
			}
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			String token = HexFormat.of().formatHex(bytes);
			tokens.put(user, token);
			send(exchange, 200, "application/json", new JSONObject().put("token", token)
					.put("user", user).toString());
			return;
		}

		String user = first(query, "user");
		String token = first(query, "token");
		if (user == null || token == null || !token.equals(tokens.get(user))) {
			send(exchange, 401, "text/plain", "not logged in or token expired");
			return;
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		JSONObject echo = new JSONObject().put("method", method).put("path", path)
				.put("query", query).put("contentType", contentType == null ? "" : contentType);
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			echo.put("form", parseForm(new String(body, StandardCharsets.UTF_8)));
		} else if (contentType != null && contentType.startsWith("multipart/form-data")) {
			echo.put("parts", parseParts(body, contentType.replaceAll(".*boundary=\"?([^\";]*).*", "$1")));
		} else {
			echo.put("body", new String(body, StandardCharsets.UTF_8));
		}
		send(exchange, 200, "application/json", echo.toString());
	}

	/**
	 * A name given more than once becomes an array of its values.
	 */
	private static JSONObject parseForm(String text) {
		JSONObject form = new JSONObject();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.accumulate(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static String first(JSONObject query, String name) {
		Object value = query.opt(name);
		return value instanceof JSONArray ? ((JSONArray) value).optString(0, null) : (String) value;
	}

	/**
	 * Each part gives its name and size, and its text when its content type is text/*.
	 */
	private static JSONArray parseParts(byte[] body, String boundary) {
		JSONArray parts = new JSONArray();
		// ISO-8859-1 keeps one char a byte, so sizes and part data stay exact.
		String[] sections = new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary));
		for (int i = 1; i < sections.length && !sections[i].startsWith("--"); i++) {
			String section = sections[i];
			int headersEnd = section.indexOf("\r\n\r\n");
			String headers = section.substring(0, headersEnd);
			byte[] data = section.substring(headersEnd + 4, section.length() - 2)
					.getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = PART_NAME.matcher(headers);
			JSONObject part = new JSONObject().put("name", name.find() ? name.group(1) : "")
					.put("size", data.length);
			if (headers.toLowerCase().contains("content-type: text/")) {
				part.put("text", new String(data, StandardCharsets.UTF_8));
			}
			parts.put(part);
		}
		return parts;
	}

	private static void send(HttpExchange exchange, int status, String type, String text)
			throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> accounts = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int colon = args[i].indexOf(':');
			accounts.put(args[i].substring(0, colon), args[i].substring(colon + 1));
		}
		ReportServer server = new ReportServer(Integer.parseInt(args[0]), accounts);
		System.out.println("Report server stand-in listening on " + server.getUri()
				+ " with accounts " + accounts.keySet());
	}
}
