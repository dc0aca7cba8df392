/*
 * Runs one HTTP request off the main thread and reports its outcome to a Callback. The caller
 * builds the task, adds parameters and headers, then executes it. doInBackground builds the url
 * through getQuery, sends the headers, keeps the status line in message and the body in response,
 * and returns the status or CONNECTION_ERROR. onPostExecute turns that into one callback call
 * followed by onFinished. Being an AsyncTask, an instance can run only once.
 */
package com.velnelor.android.api;

import android.os.AsyncTask;
import android.util.Log;

import com.velnelor.android.interfaces.Callback;
import com.velnelor.android.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One request to the SMS gateway, run in the background. Parameters go url-encoded into the query
 * string; headers are sent as given. The outcome reaches the Callback on the main thread:
 * onSuccess on HTTP 200, onError with the status and reason on any other status,
 * onConnectionError when the gateway cannot be reached, and onFinished after each of these.
 */
public class RestClientSms extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "RestClientSms";
	/**
	 * Applies separately to connecting and to each read of the answer.
	 */
	private static final int TIMEOUT_MILLIS = 30000;
	/** Result of doInBackground when no HTTP status was had. */
	private static final int CONNECTION_ERROR = -1;

	public enum RequestMethod {
		GET
	}

	private String url;
	private RequestMethod method;
	private Callback callback;
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private ArrayList<String[]> headers = new ArrayList<String[]>();

	private String response;
	private String message;

	public RestClientSms(String url, RequestMethod method, Callback callback) {
		this.url = url;
		this.method = method;
		this.callback = callback;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] {name, value});
	}

	public void AddHeader(String name, String value) {
		headers.add(new String[] {name, value});
	}

	/**
	 * The body of the gateway's answer; null until the request has been answered.
	 */
	public String getResponse() {
		return response;
	}

	@Override
	protected Integer doInBackground(Void... unused) {
		HttpURLConnection connection = null;
		try {
			// All parameters must be added before execute, because the query is built here on the
			// background thread. An encoding failure in getQuery is also an IOException, so it
			// ends in CONNECTION_ERROR.
			connection = (HttpURLConnection) new URL(url + getQuery()).openConnection();
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			for (String[] header : headers) {
				connection.setRequestProperty(header[0], header[1]);
			}

			int code = connection.getResponseCode();
			message = code + ": " + connection.getResponseMessage();

			// Below 400 the body comes from the normal stream; from 400 up it comes from the error
			// stream, which may be null and then leaves response null.
			InputStream in = (code < 400) ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				response = Utils.readLines(in);
			}
			return code;
		} catch (IOException e) {
			Log.e(TAG, "IOException " + e.getMessage());
			message = e.getMessage();
			return CONNECTION_ERROR;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer code) {
		if (callback != null) {
			// Exactly one of the three branches runs, and onFinished follows in every case.
			if (code == CONNECTION_ERROR) {
				callback.onConnectionError();
			} else if (code == HttpURLConnection.HTTP_OK) {
				callback.onSuccess();
			} else {
				callback.onError(message);
			}
			callback.onFinished();
		}
		super.onPostExecute(code);
	}

	/**
	 * "?x=1&k=2" from the parameters in the order added, or "&x=1&k=2" when the url already has a
	 * query, or "" with no parameters.
	 */
	private String getQuery() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (String[] param : params) {
			query.append(query.length() == 0 && url.indexOf('?') < 0 ? "?" : "&");
			query.append(URLEncoder.encode(param[0], "UTF-8"));
			query.append("=");
			// A null value is sent as an empty one, so ("to", null) gives "to="; URLEncoder also
			// turns a space into "+".
			query.append(URLEncoder.encode(param[1] != null ? param[1] : "", "UTF-8"));
		}
		return query.toString();
	}
}
