/*
 * Holds fixed strings and builds each server URL once, at class load, by joining host() with a
 * path. SERVER is read from the system property during that same load, so setting velnelor.server
 * later changes none of the URLs.
 */
package com.velnelor.android;

/**
 * App-wide names and the addresses of the servers the app talks to.
 */
public class Constants {
	public static final String LOG_TAG = "Velnelor";
	public static final String LOG_TAG_3DS = "Velnelor3DS";
	public static final String dbName = "velnelor.db";
	public static final String HOCKEY_APP_ID = "0d5e1f6a2b7c4c3d9e8f7a6b5c4d3e2f";

	/**
	 * Scheme, host and port (system property velnelor.server, e.g. http://127.0.0.1:8080) that
	 * takes the place of every server below; unset, the real hosts are used.
	 */
	public static final String SERVER = System.getProperty("velnelor.server");

	/** The given real scheme and host, or the velnelor.server setting when it is set. */
	public static String host(String realHost) {
		// When velnelor.server is set, every URL below points at that one server and keeps its own
		// path; for example, TICKETING_API_URL becomes that server followed by /webapi/client.
		return SERVER != null ? SERVER : realHost;
	}

	public static final String TICKETING_API_URL = host("https://api.ticketing.example") + "/webapi/client";
	public static final String API_AUTH_LOGIN_URL = host("https://www.eventhub.example") + "/api/auth/login";
	public static final String API_AUTH_REGISTER_URL = host("https://www.eventhub.example") + "/api/auth/register";
	public static final String API_AUTH_UPDATE_URL = host("https://www.eventhub.example") + "/api/auth/update";
	public static final String START_URL = host("http://api.ticketdesk.example") + "/cloud/featured.json";
}
