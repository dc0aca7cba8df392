/*
 * Tests editing a profile for a logged-in account. The fields start filled from the account, the
 * Update button asks for the terms first, and each refusal is reported in a toast. agree presses
 * Update and then agrees in the terms dialog, returning the toast text through the login test
 * helpers. After a successful update the user is logged out and sent to log in again, which is how
 * the changed values are read back.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.stubs.ReplacementServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.*;

public class EditProfileActivityTest extends AppTestCase {

	private static String shown(Activity a, int id) {
		View v = a.findViewById(id);
		// Spinners report their selected item, and every other field is read as a TextView.
		return v instanceof Spinner ? ((Spinner) v).getSelectedItem().toString() : ((TextView) v).getText().toString();
	}

	/** Update, then I Agree in the terms dialog. */
	private static String agree(EditProfileActivity edit) {
		return toastAfter(() -> {
			edit.findViewById(R.id.edit_btn_register).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
	}

	@Test
	public void loggedInProfileIsPrefilledAndAgreeSendsTheUpdate() throws Exception {
		String email = newAccount("secret1");
		LoginActivity login = start(tapItem(openInfo(), "Manage Profile"));
		logIn(login, email, "secret1");
		EditProfileActivity edit = start(nextStarted(login));
		// The expected values line up one-to-one with the ids below.
		String[] expected = {"Anna", "Smith", email, "0821234567", "Dr", "Namibia", "Western Cape", "04 July 1990"};
		int[] ids = {R.id.edit_name, R.id.edit_surname, R.id.edit_email, R.id.edit_cellphone, R.id.edit_title,
				R.id.edit_country, R.id.edit_region, R.id.edit_change_dob};
		for (int i = 0; i < ids.length; i++)
			assertEquals(expected[i], shown(edit, ids[i]));

		edit.findViewById(R.id.edit_change_dob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 0 is January.
		picker.updateDate(1985, 0, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the picker's callback write the new date into the field.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("31 January 1985", shown(edit, R.id.edit_change_dob));
		// The current password must be given for any update.
		type(edit, R.id.edit_password, "secret1");
		type(edit, R.id.edit_name, "Annie");
		type(edit, R.id.new_password, "secret22");
		type(edit, R.id.edit_password_confirmation, "secret22");
		assertEquals(edit.getString(R.string.update_success), agree(edit));
		assertTrue(edit.isFinishing());
		assertFalse(DataHolderV2.isLoggedIn); // to log in again

		// After the update, the next screen started is the login screen.
		LoginActivity again = start(nextStarted(edit));
		assertEquals(again.getString(R.string.login_success), logIn(again, email, "secret22"));
		EditProfileActivity updated = start(nextStarted(again));
		assertEquals("Annie", shown(updated, R.id.edit_name));
		assertEquals("31 January 1985", shown(updated, R.id.edit_change_dob));
	}

	@Test
	public void updateChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		String email = newAccount("secret1");
		InfoActivity info = openInfo();
		logIn(start(tapItem(info, "Manage Profile")), email, "secret1");
		nextStarted(info);
		DataHolderV2.accountUserInfo.setBirthday(null); // as an account kept without one
		EditProfileActivity edit = start(tapItem(info, "Manage Profile"));
		// With no birthday stored, the date field shows today's date.
		assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new Date()), shown(edit, R.id.edit_change_dob));
		String error = edit.getString(R.string.error) + "\n\n";

		// The checks are hit in order, and each step fixes the one before. The order is a missing
		// current password, a 4-character password, a blank cellphone, an invalid new email, new
		// passwords that differ, and a short new password.
		assertEquals(error + edit.getString(R.string.password_required), agree(edit));
		type(edit, R.id.edit_password, "abcd");
		assertEquals(error + edit.getString(R.string.password_length), agree(edit));
		type(edit, R.id.edit_password, "secret9");
		type(edit, R.id.edit_cellphone, " ");
		assertEquals(error + edit.getString(R.string.cellphone_required), agree(edit));
		type(edit, R.id.edit_cellphone, "0821234567");
		type(edit, R.id.new_email, "anna.mail.example");
		assertEquals(error + edit.getString(R.string.invalid_email), agree(edit));
		type(edit, R.id.new_email, "");
		type(edit, R.id.new_password, "secret2");
		type(edit, R.id.edit_password_confirmation, "secret3");
		assertEquals(error + edit.getString(R.string.password_doesnt_match), agree(edit));
		type(edit, R.id.new_password, "abc");
		type(edit, R.id.edit_password_confirmation, "abc");
		assertEquals(error + edit.getString(R.string.password_length), agree(edit));
		type(edit, R.id.new_password, "");
		// Every local check now passes, so the server rejects the wrong current password and its
		// message is shown as is.
		assertEquals("The current password is incorrect.", agree(edit));
		// The unavailable flag makes ReplacementServer fail, and it is reset so the rest of the
		// test can reach the server.
		ReplacementServer.unavailable = true;
		assertEquals(edit.getString(R.string.wifi), agree(edit));
		ReplacementServer.unavailable = false;
		assertFalse(edit.isFinishing());

		edit.findViewById(R.id.edit_btn_register).performClick();
		// Declining in the terms dialog opens the full terms screen instead of updating.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(TermsAndConditionsActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
	}
}
