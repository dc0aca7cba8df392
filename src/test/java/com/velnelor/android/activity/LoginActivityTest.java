package com.velnelor.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.stubs.ReplacementServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.*;

public class LoginActivityTest extends AppTestCase {

	/** An account made on the account server, as the site would: Dr Anna Smith, born 4 July 1990. */
	static String newAccount(String password) throws Exception {
		// nanoTime makes each email unique, so repeated runs never register the same address
		// twice.
		String email = "anna" + System.nanoTime() + "@mail.example", form = "password=" + password + "&confirm_password="
				+ password + "&profile_options[email]=" + email;
		// Each "key=value" becomes "&profile_options[key]=value". For example "name=Anna" becomes
		// "&profile_options[name]=Anna", and region keeps its "+" for the space.
		for (String f : "name=Anna surname=Smith title=Dr cellphone=0821234567 country=Namibia region=Western+Cape birth_date=1990-07-04".split(" "))
			form += "&profile_options[" + f.replace("=", "]=");
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.API_AUTH_REGISTER_URL).openConnection();
		// Writing a body to an HttpURLConnection makes the request a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// The server reports success as "result":true in its JSON reply.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"result\":true"));
		return email;
	}

	/** Home's Info button; the system pauses home (stopping its carousel) as Info opens. */
	static InfoActivity openInfo() {
		FeaturedActivity home = openApp();
		home.findViewById(R.id.velnelor_btn_info).performClick();
		// Pausing home stops its carousel before Info starts.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		return start(nextStarted(home));
	}

	/** Taps the Info list's item with this name; returns what it starts. */
	static Intent tapItem(InfoActivity info, String name) {
		ListView list = info.findViewById(R.id.news_list_view);
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(info.getInfoItems().get(i).get("name")))
				list.performItemClick(null, i, i);
		return nextStarted(info);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String toastAfter(Runnable r) {
		// The reset drops any earlier toast, so only one raised by r is returned.
		ShadowToast.reset();
		r.run();
		// Login runs asynchronously, so the toast comes later.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String logIn(LoginActivity login, String email, String password) {
		type(login, R.id.login_login_email, email);
		type(login, R.id.login_login_password, password);
		return toastAfter(() -> login.findViewById(R.id.login_button_login).performClick());
	}

	@Test
	public void rightCredentialsLogInAndOpenTheProfile() throws Exception {
		String email = newAccount("secret1");
		LoginActivity login = start(tapItem(openInfo(), "Manage Profile"));

		assertEquals(login.getString(R.string.login_success), logIn(login, email, "secret1"));
		assertEquals(EditProfileActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(DataHolderV2.isLoggedIn);
		assertEquals("Anna", DataHolderV2.accountUserInfo.getName());
	}

	@Test
	public void wrongCredentialsShowTheServersReasonAndRightOnesGoOnToCheckout() throws Exception {
		String email = newAccount("secret1");
		SplashActivity splash = openAndAcceptLicence();
		nextStarted(splash);
		// CheckoutActivity sends a logged-out user here with this data
		LoginActivity login = start(new Intent(splash, LoginActivity.class).setData(Uri.parse("login://checkout")));

		// A wrong password shows the server's own reason.
		assertEquals("Incorrect email address or password.", logIn(login, email, "secret2"));
		ReplacementServer.unavailable = true;
		// With the server down, the screen shows its own generic error.
		assertEquals("Error Logging In. Please try again later.", logIn(login, email, "secret1"));
		ReplacementServer.unavailable = false;
		// Neither failure logs in, starts a screen or finishes the login screen.
		assertFalse(DataHolderV2.isLoggedIn);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		// The email is still in its field, so only the password needs typing again.
		type(login, R.id.login_login_password, "secret1");
		login.findViewById(R.id.login_button_login).performClick();
		assertEquals(CheckoutActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordCantLoginAndRegisterButtons() {
		LoginActivity login = start(tapItem(openInfo(), "Manage Profile"));

		login.findViewById(R.id.login_button_forgot_password).performClick();
		AlertDialog forgot = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Forgot Password", shadowOf(forgot).getTitle().toString());
		forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent site = nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// Forgot Password opens the site's forgotten-password page.
		assertEquals("/mobile/profile/forgotten-password", site.getData().getPath());

		login.findViewById(R.id.login_button_cant_login).performClick();
		Dialog cant = ShadowDialog.getLatestDialog();
		assertTrue(cant.isShowing());
		// The custom dialog's close button dismisses it.
		cant.findViewById(R.id.cant_login_close).performClick();
		assertFalse(cant.isShowing());

		login.findViewById(R.id.login_button_register).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}
}
