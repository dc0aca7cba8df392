/*
 * Checks that FacebookLogin, started with an ID extra, posts a status message to me/feed with an
 * access token.
 */
package com.velnelor.android.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FacebookLoginTest extends AppTestCase {

	@Test
	public void startedWithAnIdSignsInAndPostsItsStatus() {
		// Cleared first because lastPosted is static and may hold an earlier test's post.
		Facebook.lastPosted = null;
		SplashActivity splash = openAndAcceptLicence();
		// Accepting the licence first gives the context that the login screen is started from.
		Robolectric.buildActivity(FacebookLogin.class, new Intent(splash, FacebookLogin.class).putExtra("ID", "1001")).setup();
		waitUntil(() -> Facebook.lastPosted != null && "me/feed".equals(Facebook.lastAction)); // posted off the UI thread

		assertEquals("me/feed", Facebook.lastAction);
		assertEquals("test update", Facebook.lastPosted.getString("message"));
		assertTrue(Facebook.lastPosted.getString("access_token").length() > 0);
	}
}
