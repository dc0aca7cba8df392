/*
 * Checks that each Info list item starts the right screen or Intent, using openInfo and tapItem
 * from LoginActivityTest.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;

import org.junit.Test;

public class InfoActivityTest extends AppTestCase {

	@Test
	public void itemsOpenTheirScreens() {
		InfoActivity info = openInfo();
		assertEquals(LoginActivity.class.getName(), tapItem(info, "Manage Profile").getComponent().getClassName());
		assertEquals(TermsAndConditionsActivity.class.getName(), tapItem(info, "Terms and Conditions").getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), tapItem(info, "About").getComponent().getClassName());

		// Feedback wraps an email send in a chooser, and the inner Intent travels in EXTRA_INTENT.
		Intent chooser = tapItem(info, "Feedback");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(info.getString(R.string.main_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Privacy Policy views the URL kept in a string resource.
		Intent privacy = tapItem(info, "Privacy Policy");
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals(info.getString(R.string.privacy_policy), privacy.getDataString());
	}
}
