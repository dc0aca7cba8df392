/*
 * Walks registration from Info, then Manage Profile, then the login screen's Register button, and
 * reads the toast that each attempt ends in. The main path reads the texted code from the SMS
 * stub. On the same verify dialog it tries a short code, a wrong code and a server outage before
 * the right code succeeds, then checks that the new account is logged in and loaded. The other
 * tests show that failed validation sends no code, and that the register button is disabled only
 * while a request or the verify dialog is in progress.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.model.AccountUserInfo;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.stubs.ReplacementServer;
import com.velnelor.stubs.SmsGateway;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActivityTest extends AppTestCase {

	private InfoActivity info;
	private LoginActivity login;

	/** Info, Manage Profile, then Register on the login screen. */
	private RegisterActivity openRegister() {
		// Keeps the InfoActivity so the test can tap Manage Profile on it again after registering.
		login = start(tapItem(info = openInfo(), "Manage Profile"));
		login.findViewById(R.id.login_button_register).performClick();
		return start(nextStarted(login));
	}

	/**
	 * Types the same value into name and surname, plus an address built from the nanosecond clock
	 * so that repeated fills give different emails, and returns that email for later checks.
	 */
	private static String fill(RegisterActivity r, String password, String confirm, String name, String cellphone) {
		String email = "reg" + System.nanoTime() + "@mail.example";
		int[] ids = {R.id.register_email, R.id.register_password, R.id.register_password_confirmation,
				R.id.register_name, R.id.register_surname, R.id.register_cellphone};
		String[] values = {email, password, confirm, name, name, cellphone};
		for (int i = 0; i < ids.length; i++)
			type(r, ids[i], values[i]);
		return email;
	}

	private static String register(RegisterActivity r) {
		return toastAfter(() -> r.findViewById(R.id.register_btn_register).performClick());
	}

	@Test
	public void textedCodeRegistersAndTheNewAccountLogsIn() {
		RegisterActivity r = openRegister();
		// For a non-negative clock reading the remainder lies between 0 and 99999999, so adding
		// 100000000 gives a nine-digit number; for example, a remainder of 23456789 gives
		// 07123456789.
		String cell = "07" + (System.nanoTime() % 100000000L + 100000000L);
		String email = fill(r, "secret1", "secret1", "Thabo", cell);
		((Spinner) r.findViewById(R.id.register_region)).setSelection(2);

		r.findViewById(R.id.register_btn_register).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.verify) != null);
		Dialog verify = ShadowDialog.getLatestDialog();
		EditText code = verify.findViewById(R.id.verify_text_sms);
		Runnable tapVerify = () -> verify.findViewById(R.id.verify).performClick();
		// what the person reads on their phone
		String texted = SmsGateway.lastCodeFor(cell);

		code.setText("123");
		assertEquals(r.getString(R.string.short_verification_message), toastAfter(tapVerify));
		// Picks a code that differs from the texted one: 1001 when the text was 1000, otherwise
		// 1000.
		code.setText(texted.equals("1000") ? "1001" : "1000");
		assertEquals(r.getString(R.string.error_verification_message), toastAfter(tapVerify));
		code.setText(texted);
		// With the server down, the right code yields the connection message, and the same dialog
		// accepts the code again once the server is back.
		ReplacementServer.unavailable = true;
		assertEquals(r.getString(R.string.wifi), toastAfter(tapVerify));
		ReplacementServer.unavailable = false;
		assertEquals(r.getString(R.string.register_success), toastAfter(tapVerify));
		assertTrue(r.isFinishing());

		// logged in with the new account loaded: Manage Profile opens it
		EditProfileActivity profile = start(tapItem(info, "Manage Profile"));
		assertEquals(email, ((TextView) profile.findViewById(R.id.edit_email)).getText().toString());
		AccountUserInfo user = DataHolderV2.accountUserInfo;
		assertEquals("Thabo " + cell + " KwaZulu-Natal", user.getName() + " " + user.getCellphone() + " " + user.getRegion());
		// No birthday is typed on this form, so the account is expected to carry today's date in
		// this format.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), user.getBirthday());
	}

	@Test
	public void validationNamesWhatIsMissingAndSendsNoCode() {
		RegisterActivity r = openRegister();
		// Only the mismatch message follows the error heading directly; every other message is
		// preceded by a blank line.
		String error = r.getString(R.string.error), gap = "\n\n";

		fill(r, "secret1", "secret2", "Thabo", "0831111111");
		assertEquals(error + r.getString(R.string.password_doesnt_match), register(r));
		fill(r, "abcd", "abcd", "Thabo", "0831111111");
		assertEquals(error + gap + r.getString(R.string.password_length), register(r));
		fill(r, "", "", "", "");
		assertEquals(error + gap + r.getString(R.string.password_required) + gap + r.getString(R.string.password_length)
				+ gap + r.getString(R.string.name_required) + gap + r.getString(R.string.surname_required)
				+ gap + r.getString(R.string.cellphone_required), register(r));
		assertTrue(r.findViewById(R.id.register_btn_register).isEnabled());
		assertNull(SmsGateway.lastCodeFor("0831111111"));
	}

	@Test
	public void gatewayRefusalOrNoConnectionTellsTheUser() throws IOException {
		RegisterActivity r = openRegister();
		Button btn = r.findViewById(R.id.register_btn_register);

		// a number no SMS can reach
		fill(r, "secret1", "secret1", "Thabo", "12345");
		assertEquals(r.getString(R.string.error_verification_message_server), toastAfter(() -> {
			btn.performClick();
			assertFalse(btn.isEnabled());
		}));
		assertTrue(btn.isEnabled());

		// the phone has no network: every connection goes nowhere
		int closed;
		// Binding port 0 takes a free port, which is closed again at once, so the proxy set below
		// points every connection at a port nothing listens on.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed)));
		try {
			fill(r, "secret1", "secret1", "Thabo", "0832222222");
			assertEquals(r.getString(R.string.wifi), register(r));
		} finally {
			// The default proxy selector is global to the JVM, so it is put back even when the
			// assertion fails.
			ProxySelector.setDefault(before);
		}
		assertTrue(btn.isEnabled());
		assertNull(SmsGateway.lastCodeFor("0832222222"));

		// back online the code is texted; closing its dialog unlocks the button again
		btn.performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(btn.isEnabled());
		ShadowDialog.getLatestDialog().cancel();
		waitUntil(btn::isEnabled);
	}
}
