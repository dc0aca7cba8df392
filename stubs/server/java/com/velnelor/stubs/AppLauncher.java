// Replaces a device for the README's start command: starts the replacement servers, opens
// SplashActivity under Robolectric as a person does, accepts the end-user licence, follows on to
// the next screen and prints what each screen shows.
package com.velnelor.stubs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.velnelor.android.R;
import com.velnelor.android.activity.SplashActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	static {
		// Before any app class loads: Constants reads velnelor.server once.
		System.out.println("Replacement server: " + ReplacementServer.ensureStarted());
	}

	@Test
	public void launch() throws Exception {
		// An installed app always carries its signing certificate; Robolectric's package has none.
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		if (self != null && self.signatures == null)
			self.signatures = new Signature[] {new Signature("velnelor-debug-key".getBytes(StandardCharsets.UTF_8))};

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		print("SplashActivity", splash);

		Dialog eula = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.end_user_lic_webview) != null) eula = d;
		assertNotNull("no end-user licence dialog", eula);
		WebView wv = (WebView) eula.findViewById(R.id.end_user_lic_webview);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		Button accept = (Button) eula.findViewById(R.id.end_user_lic_close);
		System.out.println("Accepting: " + accept.getText() + " (enabled " + accept.isEnabled() + ")");
		accept.performClick();

		Intent next = nextStarted(splash, () -> false);
		assertNotNull("the splash screen started no next screen within 15 s", next);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity second = Robolectric.buildActivity(nextClass, next).setup().get();
		Intent after = nextStarted(second, () -> hasItems(second.getWindow().getDecorView()));
		print(second.getClass().getSimpleName(), second);
		if (after != null) System.out.println("It went on to: " + after.getComponent());
	}

	/** Runs the main looper until the activity starts another or done holds, for up to 15 s. */
	private static Intent nextStarted(Activity a, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15_000;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null) return i;
			if (done.getAsBoolean()) return null;
			Thread.sleep(20);
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean hasItems(View v) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getCount() > 0) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasItems(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	private static void print(String name, Activity a) {
		System.out.println("== " + name + (a.getTitle() != null ? " (" + a.getTitle() + ")" : ""));
		printTree(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.getOwnerActivity() == a) {
			System.out.println("  dialog:");
			printTree(d.getWindow().getDecorView(), "    ");
		}
	}

	private static void printTree(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (!t.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + ": " + t.replace('\n', ' '));
		} else if (v instanceof AdapterView) {
			List<String> items = items((AdapterView<?>) v);
			System.out.println(indent + v.getClass().getSimpleName() + " with " + ((AdapterView<?>) v).getCount() + " items:");
			for (String item : items) System.out.println(indent + "  - " + item);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTree(((ViewGroup) v).getChildAt(i), indent);
		}
	}

	/** Each adapter item's texts, or the item itself when its view shows no text (an image); 12 at most. */
	private static List<String> items(AdapterView<?> v) {
		List<String> items = new ArrayList<>();
		Adapter ad = v.getAdapter();
		int n = ad == null ? 0 : ad.getCount();
		for (int i = 0; i < n; i++) {
			if (i == 12) {
				items.add("... " + (n - i) + " more");
				break;
			}
			List<String> texts = new ArrayList<>();
			texts(ad.getView(i, null, v), texts);
			items.add(texts.isEmpty() ? String.valueOf(ad.getItem(i)) : String.join(" | ", texts));
		}
		return items;
	}

	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (!t.isEmpty()) out.add(t.replace('\n', ' '));
		} else if (v instanceof AdapterView) {
			out.add(v.getClass().getSimpleName() + " [" + String.join(", ", items((AdapterView<?>) v)) + "]");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
