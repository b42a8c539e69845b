/*
 * Runs RestClient against ReportServer, a local HTTP server started for each test with two
 * accounts, and checks from the JSON it echoes what each request carried: method, path, query,
 * form fields, multipart parts or raw body. setUp logs one client in, so every test starts with
 * credentials in place; tests that need another login build their own client on the same server.
 * tearDown clears the shared logger and stops the server.
 */
package com.cyvonia.bi.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvonia.bi.rest.bean.RestResult;
import com.cyvonia.bi.rest.exception.RestException;
import com.cyvonia.bi.rest.logger.DummyLogger;
import com.cyvonia.bi.rest.logger.RestLoggerManager;
import com.cyvonia.bi.stubs.ReportServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RestClientTest {

	private ReportServer server;
	private RestClient client;

	@Before
	public void setUp() throws Exception {
		// The second account's name mixes a space, a slash and a Chinese character to test how
		// login values are encoded.
		server = new ReportServer(0, Map.of("admin", "secret", "li lei/月", "pw"));
		// the trailing '/' must not double the one formatUri puts before the path
		client = new RestClient(server.getUri() + "/");
		assertTrue(client.login("app", "dev1", "admin", "secret"));
	}

	@After
	public void tearDown() {
		// The logger is reached through a shared getInstance, so one set by a test would otherwise
		// reach the next.
		RestLoggerManager.getInstance().setRestLogger(null);
		server.stop();
	}

	/**
	 * Checks the status first, printing the body on failure, then parses the body; each call
	 * parses it again.
	 */
	private static JSONObject json(RestResult result) {
		assertEquals(new String(result.getData(), StandardCharsets.UTF_8), 200, result.getStatusCode());
		return new JSONObject(new String(result.getData(), StandardCharsets.UTF_8));
	}

	@Test
	public void callsAfterLoginCarryTheCredentials() throws Exception {
		RestResult result = client.get("/reports", null);
		assertEquals("OK", result.getStatusText());
		assertEquals("UTF-8", result.getCharSet());
		// A lower-case lookup works because RestResult keeps headers in a case-insensitive map.
		assertTrue(result.getHeader("content-type").startsWith("application/json"));
		// json() asserts 200, which the stand-in answers only for the user's current token
		JSONObject query = json(result).getJSONObject("query");
		assertEquals("admin", query.getString("user"));
		assertEquals("app", query.getString("src"));
		assertEquals("dev1", query.getString("devid"));
		// The leading '/' of "/reports" and the trailing '/' of the base address still give one
		// separator.
		assertEquals("/ReportService/reports", json(result).getString("path"));
	}

	@Test
	public void loginFailureCarriesTheServersMessage() {
		// A fresh client without a trailing slash, so the failed login leaves the one from setUp
		// untouched.
		RestClient other = new RestClient(server.getUri());
		try {
			other.login("app", "dev1", "admin", "wrong");
			fail();
		} catch (RestException e) {
			// The exception message is the server's own text.
			assertEquals("wrong user or password", e.getMessage());
		}
	}

	@Test
	public void loginTakesAUserNameWithSpaceSlashAndChinese() throws Exception {
		RestClient other = new RestClient(server.getUri());
		assertTrue(other.login("app", "dev1", "li lei/月", "pw"));
		// The user arrives decoded exactly as sent, so the client encoded the name in the request.
		assertEquals("li lei/月", json(other.get("reports", null)).getJSONObject("query").getString("user"));
	}

	@Test
	public void getAndDeleteSendParametersInTheQuery() throws Exception {
		Map<String, String> params = Collections.singletonMap("id", "42");
		// The same map goes to GET and DELETE, and both must put it in the query string.
		JSONObject get = json(client.get("reports", params));
		assertEquals("GET", get.getString("method"));
		assertEquals("42", get.getJSONObject("query").getString("id"));
		JSONObject delete = json(client.delete("reports", params));
		assertEquals("DELETE", delete.getString("method"));
		assertEquals("42", delete.getJSONObject("query").getString("id"));
	}

	@Test
	public void postSendsAFormWithQueryParameters() throws Exception {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("name", "月报");
		// A non-string value, which the server must see as the text "3".
		form.put("count", 3);
		JSONObject echo = json(client.post("reports", form, Collections.singletonMap("mode", "draft")));
		assertEquals("月报", echo.getJSONObject("form").getString("name"));
		assertEquals("3", echo.getJSONObject("form").getString("count"));
		assertEquals("draft", echo.getJSONObject("query").getString("mode"));
	}

	@Test
	public void postAndPutWithFilesOrBytesSendMultipart() throws Exception {
		File file = File.createTempFile("report", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", "季报");
		params.put("file", file);
		params.put("image", new byte[] {9, 8, 7});
		RestResult post = client.post("upload", params, Collections.singletonMap("mode", "draft"));
		assertEquals("draft", json(post).getJSONObject("query").getString("mode"));
		// The same params map goes to post with query values and to put without, and both must
		// arrive as three multipart parts.
		for (RestResult result : new RestResult[] {post, client.put("upload", params)}) {
			JSONObject echo = json(result);
			assertTrue(echo.getString("contentType").startsWith("multipart/form-data"));
			Map<String, JSONObject> parts = new HashMap<String, JSONObject>();
			JSONArray array = echo.getJSONArray("parts");
			for (int i = 0; i < array.length(); i++) {
				parts.put(array.getJSONObject(i).getString("name"), array.getJSONObject(i));
			}
			assertEquals(3, parts.size());
			assertEquals("季报", parts.get("title").getString("text"));
			// The sizes match the five file bytes and the three array bytes written above.
			assertEquals(5, parts.get("file").getInt("size"));
			assertEquals(3, parts.get("image").getInt("size"));
		}
	}

	@Test
	public void postSendsARawBody() throws Exception {
		byte[] body = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
		// The stream is sent unchanged as the body, with the given content type.
		JSONObject echo = json(client.post("data", new ByteArrayInputStream(body), "application/json"));
		assertEquals("application/json", echo.getString("contentType"));
		assertEquals("{\"a\":1}", echo.getString("body"));
	}

	@Test
	public void putWithPlainValuesSendsThemInTheQuery() throws Exception {
		// A Boolean must arrive as its text "true".
		JSONObject echo = json(client.put("reports/7", Collections.<String, Object>singletonMap("state", true)));
		assertEquals("PUT", echo.getString("method"));
		assertEquals("true", echo.getJSONObject("query").getString("state"));
	}

	@Test
	public void eachRequestReachesTheCallersLogger() throws Exception {
		final List<String> messages = new ArrayList<String>();
		RestLoggerManager.getInstance().setRestLogger(new DummyLogger() {
			@Override
			public void debug(String message) {
				messages.add(message);
			}
		});
		client.get("reports", null);
		// Exactly one debug line per request, naming the path and the HTTP status line.
		assertEquals(Collections.singletonList("request uri:/ReportService/reports  message:HTTP/1.1 200 OK"),
				messages);
	}
}
