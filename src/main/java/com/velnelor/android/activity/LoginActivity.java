/*
 * Presents the login form and sends the typed email and password to a background LoginTask. The
 * activity reacts through the task's listener. On success it goes on to checkout or to profile
 * editing, depending on a flag read once in onCreate from the launching intent's data host. On
 * failure it shows the server message. The register, forgot-password and can't-login buttons only
 * open another activity, a browser-link dialog or a managed dialog; none of them touch the login
 * state.
 */
package com.velnelor.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.tasks.LoginTask;
import com.velnelor.android.util.Generic;
import com.velnelor.android.util.Utils;

import java.io.IOException;

public class LoginActivity extends BaseVelnelorActivity {

	/**
	 * Id passed to showDialog; onCreateDialog ignores the id it receives and always builds the
	 * can't-login dialog.
	 */
	private static final int DIALOG_CANT_LOGIN = 1;
	/**
	 * Set only in onCreate from the launching intent, and read by the login success callback to
	 * choose between checkout and the profile page.
	 */
	private boolean checkoutAfterLogin = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setupTopButtons(this, null);
		
		Intent i = getIntent();
		// Only an intent whose data URI has host "checkout" sets the flag; a missing intent,
		// missing data or any other host leaves it false.
		if(i != null && i.getData() != null && "checkout".equals(i.getData().getHost())) {
			checkoutAfterLogin = true;
		}
		
		Button btnRegister = (Button) findViewById(R.id.login_button_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		Button btnLogin = (Button) findViewById(R.id.login_button_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// The IOException declared by login() is passed to Utils.handleException, so a
					// failure to start the task does not escape the click handler.
					login();
				} catch (IOException e) {
					Utils.handleException(Constants.LOG_TAG, LoginActivity.this, e);
				}
				
			}
		});
		
		Button btnPassword = (Button) findViewById(R.id.login_button_forgot_password);
		btnPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showForgotPasswordDialog();
			}
		});
		
		Button btnCantLogin = (Button) findViewById(R.id.login_button_cant_login);
		btnCantLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(DIALOG_CANT_LOGIN);
			}
		});
		
	}
	
	/**
	 * Displays a dialog asking the user to navigate to the online site
	 * to have their password reset.
	 */
	private void showForgotPasswordDialog() {
		//TODO Localise text
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Forgot Password"); 
		builder.setMessage("Please visit the Eventhub site to reset your password");
		// The positive button hands a view intent to whatever app handles web links; Cancel only
		// closes the dialog.
		builder.setPositiveButton("Visit Site", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(
					Uri.parse("http://www.eventhub.example/mobile/profile/forgotten-password"));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// We don't need to do anything . . . 
			}
		});
		builder.show();
	}

	/**
	 * Runs the first time showDialog is called with an id; the Activity keeps the returned managed
	 * dialog and shows that instance on later calls.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		//TODO Localise text
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Can't Login?");
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialoglayout = inflater
				.inflate(R.layout.cant_login_dialog,
						(ViewGroup) findViewById(R.id.cant_login_layout_root));
		final Button btnClose = (Button) dialoglayout
				.findViewById(R.id.cant_login_close);
		builder.setView(dialoglayout);
		// The dialog is created before the close listener is attached because the listener must
		// capture the finished Dialog in order to dismiss it.
		final Dialog dialog = builder.create();
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Handles the login process using values in text box
	 * as login credentials
	 * @throws IOException 
	 * */
	private void login() throws IOException {

		// Both fields are read as typed, with no trimming and no empty check in this activity.
		final String username = ((TextView) findViewById(R.id.login_login_email)).getText().toString(); 
		final String password = ((TextView) findViewById(R.id.login_login_password)).getText().toString(); 
		new LoginTask(this, username, password, new LoginTask.OnLoginListener() {
			
			@Override
			public void loggedIn() {
				// If successful: 
				//  1) Continue to checkout if that is where the user came from or
				//  2) Display a toast, close this page and open the profile page
				if(checkoutAfterLogin) {
					// Login started from checkout returns the user there and removes the login
					// page from the back stack.
					Intent i = new Intent(LoginActivity.this, CheckoutActivity.class);
					startActivity(i);
					finish();
				} else {
					// Otherwise the user is told the login worked, this page is closed and the
					// profile page opens in its place.
					Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_LONG).show();
					finish();
					Intent i = new Intent(LoginActivity.this, EditProfileActivity.class);
					startActivity(i);
				}
				
			}
			
			@Override 
			public void error(String message) {
				
				// Null or empty messages are replaced with a generic retry message so the user
				// never sees a blank toast.
				if(message == null || message.equals("")) {
					Generic.makeToast(LoginActivity.this, "Error Logging In. Please try again later.");
				} else {
					// Only the text after the last colon is kept: "Login failed: Invalid password"
					// becomes "Invalid password", and "a:b:c" becomes "c".
					if(message.contains(":")) {
						message = message.substring(message.lastIndexOf(":") + 1).trim();
					}
					Generic.makeToast(LoginActivity.this, message);
					Log.d("Login Error", message);
				}
			}

		}).execute();
	}
}
