/*
 * Logs in by posting the username and password as a form to the login URL and mapping the JSON
 * reply onto a LoginPOJO. On a true result it copies account data into the static DataHolderV2
 * state and marks the user logged in. The constructor stores the credentials in DataHolderV2
 * before execute, and doInBackground reads them back from there. The loginPOJO field carries the
 * outcome from the background step to onPostExecute, which then calls loggedIn or error.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.pojo.LoginPOJO;
import com.velnelor.android.util.APIHelperV2;
import com.velnelor.android.util.DataHolderV2;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginTask extends AsyncTask<Void, Void, Void> {
	public interface OnLoginListener {
		public void loggedIn();

		public void error(String msg);
	}

	private Context c;
	private ProgressDialog pd;
	private LoginPOJO loginPOJO;
	private OnLoginListener onLoginListener;

	public LoginTask(Context c, String username, String password,
			OnLoginListener onLoginListener) {
		this.c = c;
		// These are shared static fields, so constructing a second LoginTask replaces the
		// credentials that an earlier task not yet run would send.
		DataHolderV2.username = username;
		DataHolderV2.password = password;
		this.onLoginListener = onLoginListener;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(c);
		pd.setMessage(c.getResources().getString(R.string.progress_loading));
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				LoginTask.this.cancel(true);

			}
		});
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... param) {
		ObjectMapper mapper = new ObjectMapper();

		List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
		nameValue.add(new BasicNameValuePair("username",
				DataHolderV2.username));
		nameValue.add(new BasicNameValuePair("password",
				DataHolderV2.password));

		APIHelperV2 api = new APIHelperV2();
		String result = api.postFormToUrl(Constants.API_AUTH_LOGIN_URL,
				nameValue);

		try {
			loginPOJO = mapper.readValue(result, LoginPOJO.class);
		} catch (IOException | IllegalArgumentException e) { // no reply is null
			e.printStackTrace();
		}

		if (loginPOJO != null) {

			// clear out account user info
			DataHolderV2.accountUserInfo.clear();

			// Any parsed reply clears the stored account info above, even a failed one. Only a
			// true result reloads it and sets isLoggedIn, which this task never resets to false.
			if (loginPOJO.getResult()) {
				// load user account info from login POJO
				DataHolderV2.loadAccountInfo(loginPOJO);

				// add username and password
				DataHolderV2.accountUserInfo
						.setPassword(DataHolderV2.password);
				DataHolderV2.accountUserInfo
						.setUsername(DataHolderV2.username);

				DataHolderV2.isLoggedIn = true;		
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		pd.dismiss();

		if(loginPOJO != null && loginPOJO.getResult()){
			onLoginListener.loggedIn();
		} else{
			// error receives null when no reply could be mapped.
			onLoginListener.error(loginPOJO != null ? loginPOJO.getMessage() : null);
		}
		super.onPostExecute(result);
	}
}
