// Replaces the card issuer's 3-D Secure ACS (/acs: takes PaReq, MD, TermUrl and answers the bank
// page whose form posts MD and PaRes to TermUrl) and the merchant's TermUrl return page (TERM_PATH).
package com.velnelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class Acs {
	/** PaReq by MD, for each authentication this ACS has started. */
	private static final Map<String, String> started = new HashMap<>();

	/** The merchant's return page (TermUrl) that the app watches for. */
	public static final String TERM_PATH = "/booking/ticketbox/pares";

	private Acs() {}

	public static void register(HttpServer server) {
		server.createContext("/acs", Acs::handle);
		server.createContext(TERM_PATH, Acs::handle);
	}

	/** The PaRes the ACS issues for an MD: hex SHA-256 of "pares:" + md. */
	public static String paResFor(String md) {
		try {
			StringBuilder sb = new StringBuilder();
			// A real ACS issues a signed, encoded PaRes after the cardholder authenticates. This
			// one issues a hash of the MD at once, with no cardholder step.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(("pares:" + md).getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the ACS has started an authentication for this MD. */
	public static synchronized boolean started(String md) {
		return started.containsKey(md);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = ReplacementServer.params(ex);
		String md = p.get("MD");
		if (path.equals("/acs") || path.equals("/acs/")) {
			String termUrl = p.get("TermUrl");
			if (!"POST".equals(ex.getRequestMethod()) || md == null || md.isEmpty() || termUrl == null || termUrl.isEmpty()) {
				ReplacementServer.send(ex, 400, "text/plain", "POST PaReq, MD and TermUrl\n");
				return;
			}
			synchronized (Acs.class) {
				// The PaReq is stored but never read or checked, while a real ACS parses it to
				// learn which card and payment to authenticate.
				started.put(md, p.getOrDefault("PaReq", ""));
			}
			ReplacementServer.send(ex, 200, "text/html", "<html><head><title>3-D Secure</title></head><body>"
					+ "<h1>3-D Secure authentication</h1><p>Confirm this card payment with your bank.</p>"
					+ "<form name=\"acs\" method=\"post\" action=\"" + ReplacementServer.html(termUrl) + "\">"
					+ "<input type=\"hidden\" name=\"MD\" value=\"" + ReplacementServer.html(md) + "\">"
					+ "<input type=\"hidden\" name=\"PaRes\" value=\"" + paResFor(md) + "\">"
					+ "<input type=\"submit\" value=\"Submit\"></form></body></html>");
		} else if (path.startsWith(TERM_PATH)) {
			String paRes = p.get("PaRes");
			if (paRes == null || paRes.isEmpty()) {
				ReplacementServer.send(ex, 400, "text/plain", "POST MD and PaRes\n");
				return;
			}
			boolean verified = md != null && started(md) && paRes.equals(paResFor(md));
			ReplacementServer.send(ex, 200, "text/html", "<html><head><title>3-D Secure</title></head><body>"
					+ "<h1 style='font-size:12pt'>" + (verified ? "3D Secure authenticated" : "3D Secure not authenticated")
					+ "</h1><form name=\"pares\" method=\"post\">"
					+ "<input name=\"MD\" type=\"hidden\" value=\"" + ReplacementServer.html(md) + "\">"
					+ "<input name=\"PaRes\" type=\"hidden\" value=\"" + ReplacementServer.html(paRes) + "\">"
					+ "</form></body></html>");
		} else {
			ReplacementServer.send(ex, 404, "text/plain", "not found\n");
		}
	}
}
