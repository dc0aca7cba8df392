/*
 * Checks the terms screen, whose close button stays disabled until the WebView finishes the terms
 * page. Close then shuts the screen, or goes on to checkout when the screen was opened with the
 * to_checkout extra. The loadPage helper is package-visible so that other tests can reuse it.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;

import org.junit.Test;

public class TermsAndConditionsActivityTest extends AppTestCase {

	/** The terms page finishes loading; returns the close button, which it enables. */
	static Button loadPage(Activity terms) {
		Button close = terms.findViewById(R.id.tnc_close);
		assertFalse(close.isEnabled());
		WebView page = terms.findViewById(R.id.tnc_webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// Only the path is compared, so the host the page is loaded from does not matter here.
		assertEquals("/mobile/page/terms-and-conditions/", Uri.parse(url).getPath());
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertTrue(close.isEnabled());
		// Once the page has loaded, the terms_text view is gone.
		assertEquals(View.GONE, terms.findViewById(R.id.terms_text).getVisibility());
		return close;
	}

	@Test
	public void pageLoadEnablesCloseWhichFinishes() {
		TermsAndConditionsActivity terms = start(tapItem(openInfo(), "Terms and Conditions"));
		Button close = loadPage(terms);
		assertEquals("Close", close.getText().toString());
		close.performClick();
		assertTrue(terms.isFinishing());
		// Opened from the info screen, close starts nothing.
		assertNull(shadowOf(terms).getNextStartedActivity());
	}

	@Test
	public void openedOnTheWayToCheckoutCloseGoesOnToCheckout() {
		SplashActivity splash = openAndAcceptLicence();
		nextStarted(splash);
		// as the cart's Read Terms & Conditions opens it
		TermsAndConditionsActivity terms = start(new Intent(splash, TermsAndConditionsActivity.class).putExtra("to_checkout", true));
		loadPage(terms).performClick();
		assertEquals(CheckoutActivity.class.getName(), nextStarted(terms).getComponent().getClassName());
		assertTrue(terms.isFinishing());
	}
}
