// Replaces the account JSON API of the event site (/api/auth/login, /api/auth/register,
// /api/auth/update): form POSTs answered with {"result", "message", "user"}; accounts live in memory.
package com.velnelor.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class AccountApi {
	/** Profile fields, in the order the user object lists them. */
	static final String[] FIELDS = {"email", "title", "surname", "name", "cellphone", "birth_date", "country", "region"};
	private static final ObjectMapper JSON = new ObjectMapper();

	private static final class Account {
		String password;
		final Map<String, String> profile = new LinkedHashMap<>();
	}

	/** Accounts by lower-case email, which is also the username the login form takes. */
	private static final Map<String, Account> accounts = new HashMap<>();

	private AccountApi() {}

	public static void register(HttpServer server) {
		server.createContext("/api/auth/", AccountApi::handle);
	}

	/** Lower-case hex MD5 of the password of the account with this username (email), or null. */
	public static synchronized String md5PasswordOf(String username) {
		Account a = username == null ? null : accounts.get(key(username));
		if (a == null) return null;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(a.password.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!"POST".equals(ex.getRequestMethod())) {
			ReplacementServer.send(ex, 405, "text/plain", "POST only");
			return;
		}
		Map<String, String> p = ReplacementServer.params(ex);
		Map<String, Object> reply;
		synchronized (AccountApi.class) {
			switch (path) {
				case "/api/auth/login": reply = login(p); break;
				case "/api/auth/register": reply = create(p); break;
				case "/api/auth/update": reply = update(p); break;
				default: ReplacementServer.send(ex, 404, "text/plain", "no such method"); return;
			}
		}
		// Refusals are answered with 200 as well: the app only reads a body sent with 200.
		ReplacementServer.send(ex, 200, "application/json", JSON.writeValueAsString(reply));
	}

	private static Map<String, Object> login(Map<String, String> p) {
		String user = trim(p.get("username")), password = p.get("password");
		if (user.isEmpty() || password == null || password.isEmpty())
			return fail("Login failed: Please enter your email address and password.");
		Account a = accounts.get(key(user));
		if (a == null || !a.password.equals(password))
			return fail("Login failed: Incorrect email address or password.");
		return ok("Logged in.", a);
	}

	private static Map<String, Object> create(Map<String, String> p) {
		String email = trim(p.get("profile_options[email]")), password = p.getOrDefault("password", "");
		if (!email.contains("@") || email.startsWith("@") || email.endsWith("@"))
			return fail("Please enter a valid email address.");
		if (accounts.containsKey(key(email)))
			return fail("An account with the email address " + email + " already exists.");
		String problem = checkNewPassword(password, p.get("confirm_password"));
		if (problem != null) return fail(problem);
		if (trim(p.get("profile_options[name]")).isEmpty() || trim(p.get("profile_options[surname]")).isEmpty())
			return fail("Please enter your name and surname.");
		String dob = birthDate(p.get("profile_options[birth_date]"));
		if (dob == null) return fail("Please enter a valid date of birth.");
		Account a = new Account();
		a.password = password;
		for (String f : FIELDS) a.profile.put(f, trim(p.get("profile_options[" + f + "]")));
		a.profile.put("email", email);
		a.profile.put("birth_date", dob);
		accounts.put(key(email), a);
		return ok("Your account has been created.", a);
	}

	private static Map<String, Object> update(Map<String, String> p) {
		String email = trim(p.get("profile_options[email]"));
		if (email.isEmpty()) email = trim(p.get("username"));
		Account a = accounts.get(key(email));
		if (a == null) return fail("No account is registered with the email address " + email + ".");
		if (!a.password.equals(p.get("password"))) return fail("The current password is incorrect.");
		String newEmail = trim(p.get("profile_options[new_email]"));
		if (!newEmail.isEmpty()) {
			if (!newEmail.contains("@")) return fail("Please enter a valid email address.");
			Account other = accounts.get(key(newEmail));
			if (other != null && other != a)
				return fail("An account with the email address " + newEmail + " already exists.");
		}
		String newPassword = p.get("new_password");
		if (newPassword != null && !newPassword.trim().isEmpty()) {
			String problem = checkNewPassword(newPassword, p.get("confirm_password"));
			if (problem != null) return fail(problem);
		} else {
			newPassword = null;
		}
		String dob = p.containsKey("profile_options[birth_date]") ? birthDate(p.get("profile_options[birth_date]")) : a.profile.get("birth_date");
		if (dob == null) return fail("Please enter a valid date of birth.");
		for (String f : FIELDS) {
			String v = p.get("profile_options[" + f + "]");
			if (v != null && !f.equals("email")) a.profile.put(f, v.trim());
		}
		a.profile.put("birth_date", dob);
		if (!newEmail.isEmpty()) {
			accounts.remove(key(email));
			a.profile.put("email", newEmail);
			accounts.put(key(newEmail), a);
		}
		if (newPassword != null) a.password = newPassword;
		return ok("Your profile has been updated.", a);
	}

	private static String checkNewPassword(String password, String confirm) {
		if (password.trim().length() < 5) return "The password must be at least 5 characters long.";
		if (confirm != null && !confirm.equals(password)) return "The passwords do not match.";
		return null;
	}

	/** yyyy-MM-dd from the registration form's ddMMyyyy or the profile form's yyyy-MM-dd; "" stays "", else null. */
	static String birthDate(String s) {
		s = trim(s);
		if (s.isEmpty()) return "";
		String d;
		if (s.matches("\\d{8}")) d = s.substring(4) + "-" + s.substring(2, 4) + "-" + s.substring(0, 2);
		else if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			String[] x = s.split("-");
			d = String.format("%s-%02d-%02d", x[0], Integer.parseInt(x[1]), Integer.parseInt(x[2]));
		} else return null;
		try {
			java.time.LocalDate.parse(d);
			return d;
		} catch (java.time.DateTimeException e) {
			return null;
		}
	}

	private static Map<String, Object> ok(String message, Account a) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("result", true);
		r.put("message", message);
		r.put("user", new LinkedHashMap<>(a.profile));
		return r;
	}

	private static Map<String, Object> fail(String message) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("result", false);
		r.put("message", message);
		return r;
	}

	private static String key(String email) {
		return email.trim().toLowerCase(Locale.ROOT);
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
