/*
 * Groups stateless static helpers: text cleaning for models, error reporting and date-range text
 * for screens, and a blocking GET for background tasks. getData and RestClientSms both read bodies
 * through readLines, which closes the stream. getData blocks on the network, so it must run off
 * the main thread.
 */
package com.velnelor.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Small helpers shared by the models, the screens and the background tasks.
 */
public class Utils {

	private static final int TIMEOUT_MILLIS = 30000;

	/**
	 * Turns text that may hold HTML markup or entities into plain text, so "Rock &amp; Roll" gives
	 * "Rock & Roll" and "<b>Jazz</b>" gives "Jazz". Runs of white space become one space and the
	 * result is trimmed. Null stays null.
	 */
	@SuppressWarnings("deprecation")
	public static String htmlToText(String html) {
		if (html == null) {
			return null;
		}
		// fromHtml drops tags and resolves entities, toString discards the styling spans, and trim
		// removes leading and trailing white space, including newlines.
		return Html.fromHtml(html).toString().trim();
	}

	/**
	 * Logs the exception under the tag and tells the user its message in a long Toast. The Toast
	 * is shown on the main thread, so this may be called from any thread. With a null context the
	 * exception is only logged.
	 */
	public static void handleException(String tag, Context context, Exception e) {
		// Concatenating with "" logs a null message as the text "null", and the exception is still
		// passed for its stack trace.
		Log.e(tag, "" + e.getMessage(), e);

		if (context == null) {
			return;
		}

		final Context appContext = context;
		// With no message, the Toast falls back to toString, which at least names the exception
		// class.
		final String message = (e.getMessage() != null) ? e.getMessage() : e.toString();
		// A Toast needs a Looper thread. On any other thread, where myLooper may be null, the
		// Toast is posted to the main Looper instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Shows the days an event runs, giving the shared month and year only once. For example:
	 * "Sat 12 Mar 2011" (one day), "12 - 14 Mar 2011", "28 Mar - 3 Apr 2011" and
	 * "30 Dec 2011 - 2 Jan 2012". A null end date gives the start day alone.
	 */
	public static String dateRangeFormat(Date start, Date end) {
		// SimpleDateFormat keeps mutable state, so each call makes fresh instances; all of them
		// use the default locale and time zone.
		SimpleDateFormat fullDay = new SimpleDateFormat("EEE d MMM yyyy");
		SimpleDateFormat dayMonthYear = new SimpleDateFormat("d MMM yyyy");
		SimpleDateFormat dayMonth = new SimpleDateFormat("d MMM");
		SimpleDateFormat day = new SimpleDateFormat("d");

		if (end == null) {
			return fullDay.format(start);
		}

		Calendar s = Calendar.getInstance();
		s.setTime(start);
		Calendar e = Calendar.getInstance();
		e.setTime(end);

		boolean sameYear = s.get(Calendar.YEAR) == e.get(Calendar.YEAR);
		// Each test builds on the one before it, so March 2011 and March 2012 count as different
		// months and fall to the last branch. start must not be null, and an end before start is
		// formatted without complaint.
		boolean sameMonth = sameYear && s.get(Calendar.MONTH) == e.get(Calendar.MONTH);
		boolean sameDay = sameMonth && s.get(Calendar.DAY_OF_MONTH) == e.get(Calendar.DAY_OF_MONTH);

		if (sameDay) {
			return fullDay.format(start);
		} else if (sameMonth) {
			return day.format(start) + " - " + dayMonthYear.format(end);
		} else if (sameYear) {
			return dayMonth.format(start) + " - " + dayMonthYear.format(end);
		} else {
			return dayMonthYear.format(start) + " - " + dayMonthYear.format(end);
		}
	}

	/**
	 * Fetches the url with a GET. Returns the body, lines joined with "\n", on HTTP 200, and null
	 * on any other status or on failure.
	 */
	public static String getData(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("Utils", "getData " + url + " returned " + connection.getResponseCode());
				return null;
			}

			// The finally block disconnects on every path, including the early null returns.
			return readLines(connection.getInputStream());
		} catch (IOException e) {
			Log.e("Utils", "getData " + url + " failed: " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Reads the stream as UTF-8, lines joined with "\n", and closes it. */
	public static String readLines(InputStream in) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = rd.readLine()) != null) {
			// Every line, the last included, gets "\n", so a body "a\r\nb" becomes "a\nb\n" and an
			// empty stream gives "".
			sb.append(line).append("\n");
		}
		rd.close();
		return sb.toString();
	}
}
