// Replaces the SMS gateway (/android.php?x=cellphone&k=code) that texts the registration code:
// the "text" goes to this server's standard output, and the last code per cellphone is kept;
// a number that is not 10 to 15 digits (an optional leading +) cannot be texted and is refused.
package com.velnelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class SmsGateway {
	private static final Map<String, String> lastCode = new HashMap<>();

	private SmsGateway() {}

	public static void register(HttpServer server) {
		server.createContext("/android.php", SmsGateway::handle);
	}

	/** The code last sent to this cellphone, or null. */
	public static synchronized String lastCodeFor(String cellphone) {
		return cellphone == null ? null : lastCode.get(cellphone.trim());
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = ReplacementServer.params(ex);
		String to = p.getOrDefault("x", "").trim(), code = p.getOrDefault("k", "").trim();
		if (to.isEmpty() || code.isEmpty()) {
			ReplacementServer.send(ex, 400, "text/plain", "x (cellphone) and k (code) are required\n");
			return;
		}
		if (!to.matches("\\+?\\d{10,15}")) {
			ReplacementServer.send(ex, 400, "text/plain", "cannot deliver an SMS to " + to + "\n");
			return;
		}
		synchronized (SmsGateway.class) {
			lastCode.put(to, code);
		}
		System.out.println("SMS to " + to + ": your verification code is " + code);
		System.out.flush();
		ReplacementServer.send(ex, 200, "text/plain", "OK: message sent to " + to + "\n");
	}
}
