/*
 * Gives every test class the same start. The static block brings the replacement servers up when
 * the class loads, freshProcess resets shared static state before each test, and the helpers drive
 * screens through Robolectric. The helpers chain: openApp opens the splash screen, accepts the
 * licence, waits for the screen the splash starts next and starts it. waitUntil is where
 * background work and main-looper tasks get to advance.
 */
package com.velnelor.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.velnelor.android.activity.CartActivity;
import com.velnelor.android.activity.FeaturedActivity;
import com.velnelor.android.activity.SplashActivity;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.stubs.ReplacementServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: the replacement servers run on this machine, and each test opens the
 * app from its launcher as a person does, accepting the end-user licence in its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static {
		ReplacementServer.ensureStarted();
	}

	/**
	 * A new process starts with no basket, cart timer, session or login, and with the servers up;
	 * an installed app carries its signing certificate, which Robolectric's package lacks.
	 */
	@Before
	public void freshProcess() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("velnelor-test-key".getBytes()) };
		// Static fields outlive a test inside the same class loader, so each shared one must be
		// reset here, or one test's state leaks into the next.
		CartActivity.basket = null;
		FeaturedActivity.cartTimer = null;
		DataHolderV2.sessionId = "";
		DataHolderV2.isLoggedIn = false;
		ReplacementServer.unavailable = false;
	}

	/** Runs the main looper, letting background tasks work, until the condition holds (15 s at most). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		// Idling first runs work already posted, so a condition that is then true returns without
		// sleeping. The sleep gives background threads time between idles.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the activity to start another one and returns that Intent. */
	public static Intent nextStarted(Activity activity) {
		// A one-slot array is used because a lambda cannot assign a captured local; each
		// getNextStartedActivity call takes the Intent off the list.
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen an Intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The Intent must name a component; an implicit one throws a NullPointerException
			// here.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens SplashActivity and accepts the end-user licence in its dialog once the page loads. */
	public static SplashActivity openAndAcceptLicence() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog eula = ShadowDialog.getLatestDialog();
		assertNotNull(eula);
		WebView page = eula.findViewById(R.id.end_user_lic_webview);
		// No page really loads under Robolectric, so the load is finished by hand before the close
		// button is pressed.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		eula.findViewById(R.id.end_user_lic_close).performClick();
		return splash;
	}

	/** Opens the app and returns its home screen, reached after the session started. */
	public static FeaturedActivity openApp() {
		return start(nextStarted(openAndAcceptLicence()));
	}
}
