/*
 * Checks the first launch: the licence dialog, whose accept and cancel buttons stay disabled until
 * its WebView finishes loading, and then what each button does. Accepting starts a session, loads
 * the regions and opens the featured screen. A second launch skips the dialog and goes straight to
 * the featured screen.
 */
package com.velnelor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.util.DataHolderV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestCase {

	@Test
	public void freshInstallShowsLicenceWhoseButtonsWaitForThePage() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Dialog eula = ShadowDialog.getLatestDialog();
		assertTrue(eula.isShowing());
		WebView page = eula.findViewById(R.id.end_user_lic_webview);
		assertFalse(eula.findViewById(R.id.end_user_lic_close).isEnabled());
		assertFalse(eula.findViewById(R.id.end_user_lic_cancel).isEnabled());

		// Finishing the last loaded URL through the dialog's WebViewClient is what enables both
		// buttons.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertTrue(eula.findViewById(R.id.end_user_lic_close).isEnabled());
		assertTrue(eula.findViewById(R.id.end_user_lic_cancel).isEnabled());
	}

	@Test
	public void acceptStartsSessionAndHomeAndIsRemembered() {
		SplashActivity splash = openAndAcceptLicence();
		Intent home = nextStarted(splash);
		assertEquals(FeaturedActivity.class.getName(), home.getComponent().getClassName());
		// Accepting has already filled the shared session id and region list.
		assertFalse(DataHolderV2.sessionId.isEmpty());
		assertFalse(DataHolderV2.regions.isEmpty());

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(FeaturedActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		// Every dialog shown in this test is scanned, and only the first launch's holds the
		// licence close button, so the count stays at one.
		int licenceDialogs = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.end_user_lic_close) != null)
				licenceDialogs++;
		assertEquals(1, licenceDialogs);
	}

	@Test
	public void cancelClosesTheApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog eula = ShadowDialog.getLatestDialog();
		WebView page = eula.findViewById(R.id.end_user_lic_webview);
		// The page must finish first, since cancel is disabled until then.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		eula.findViewById(R.id.end_user_lic_cancel).performClick();
		assertTrue(splash.isFinishing());
	}
}
