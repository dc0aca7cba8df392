// Replaces every remote server the app talks to (ticketing, account, SMS, 3-D Secure ACS, images,
// featured JSON, geocoder) with one HTTP server on 127.0.0.1 that Constants points at through the
// velnelor.server system property.
package com.velnelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ReplacementServer {
	public static final String PROPERTY = "velnelor.server";
	private static HttpServer server;
	/** Set by a test to have the servers answer 503, as a server that is down does. */
	public static volatile boolean unavailable;

	private ReplacementServer() {}

	/** The velnelor.server setting; when unset, starts the server on a free port and sets it. */
	public static synchronized String ensureStarted() {
		String url = System.getProperty(PROPERTY);
		if (url != null) return url;
		try {
			url = start(0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty(PROPERTY, url);
		return url;
	}

	private static String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		}));
		TicketingApi.register(server);
		AccountApi.register(server);
		SmsGateway.register(server);
		Acs.register(server);
		Images.register(server);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Runs the server by hand: java ... ReplacementServer [port] */
	public static void main(String[] args) throws Exception {
		String url;
		synchronized (ReplacementServer.class) {
			url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
			System.setProperty(PROPERTY, url);
		}
		System.out.println(url);
		Thread.currentThread().join();
	}

	/** While unavailable, answers 503 and ends the exchange before a handler reads or changes anything. */
	static void available(HttpExchange ex) throws IOException {
		if (unavailable) {
			send(ex, 503, "text/plain", "Service Unavailable\n");
			throw new IOException("unavailable");
		}
	}

	/** Query and x-www-form-urlencoded body parameters; a later value of a name replaces an earlier one. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		available(ex);
		Map<String, String> p = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded")))
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (!head) os.write(body);
		}
	}

	static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
		send(ex, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static String html(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
