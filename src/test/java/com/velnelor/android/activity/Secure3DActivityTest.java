/*
 * Drives a card payment that needs 3-D Secure from checkout through Secure3DActivity and back,
 * using static helpers from the checkout test to register, log in, book and pay. The throughBank
 * helper plays the browser: it feeds the loaded bank page's events to the activity's
 * WebViewClient, posts the form to TermUrl itself and hands the answer to the page's JavaScript
 * interface. The returnResult helper then delivers the activity's result to checkout. The tests
 * cover one completed booking and three failures: an unreachable bank, a forged PaRes and a page
 * without the booking's answer, and each failure leaves the cart in place.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.CheckoutActivityTest.answer;
import static com.velnelor.android.activity.CheckoutActivityTest.book;
import static com.velnelor.android.activity.CheckoutActivityTest.logIn;
import static com.velnelor.android.activity.CheckoutActivityTest.message;
import static com.velnelor.android.activity.CheckoutActivityTest.pay;
import static com.velnelor.android.activity.CheckoutActivityTest.register;
import static com.velnelor.android.activity.CheckoutActivityTest.toCheckout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.pojo.ThreeDSecureDefinitionPaymentPOJO;
import com.velnelor.stubs.ReplacementServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class Secure3DActivityTest extends AppTestCase {
	/**
	 * These set how throughBank posts PaRes: unchanged, or reversed so that it no longer matches
	 * what the bank issued.
	 */
	private static final int AUTHENTIC = 0, FORGED = 1;

	/**
	 * Returns the first capture group of regex in page, and fails with the regex as the message
	 * when nothing matches.
	 */
	private static String attr(String page, String regex) {
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	/**
	 * Plays the WebView's part on the bank's page: it shows the page the activity loaded, the
	 * page's form posts MD and PaRes to TermUrl, and the script the activity runs there hands the
	 * page's inner HTML to its JavaScript interface on the WebView's own thread. The bank's page
	 * redirects once before it finishes. FORGED posts a PaRes the bank did not issue.
	 */
	private static Secure3DActivity throughBank(Intent request, int how) throws Exception {
		Secure3DActivity s = start(request);
		WebView web = s.findViewById(R.id.secure_3d);
		waitUntil(() -> shadowOf(web).getLastLoadData() != null);
		// The page arrives through loadData URL-encoded, so it is decoded before its form fields
		// are read.
		String page = URLDecoder.decode(shadowOf(web).getLastLoadData().data, "UTF-8");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Two starts and one finish on about:blank stand for the bank's redirect before its page
		// settles; TermUrl is only reached after that.
		client.onPageStarted(web, "about:blank", null);
		client.onPageStarted(web, "about:blank#redirected", null);
		client.onPageFinished(web, "about:blank#redirected");

		String termUrl = attr(page, "action=\"([^\"]+)\"");
		String paRes = attr(page, "name=\"PaRes\" value=\"([^\"]*)\"");
		client.onPageStarted(web, termUrl, null);
		// Starting TermUrl makes the activity load this script, which passes the page's inner HTML
		// to the HTMLOUT interface.
		assertEquals("javascript:window.HTMLOUT.processHTML(''+document.getElementsByTagName('html')[0].innerHTML+'');",
				shadowOf(web).getLastLoadedUrl());
		HttpURLConnection c = (HttpURLConnection) new URL(termUrl).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The test posts the form itself, with MD and PaRes form-encoded, as the bank's page
			// would.
			out.write(("MD=" + URLEncoder.encode(attr(page, "name=\"MD\" value=\"([^\"]*)\""), "UTF-8") + "&PaRes="
					+ URLEncoder.encode(how == FORGED ? new StringBuilder(paRes).reverse().toString() : paRes, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		String termPage = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Keeps what lies between <html> and </html>, where the 6 skips the opening tag, to match
		// what innerHTML would hand over.
		String inner = termPage.substring(termPage.indexOf("<html>") + 6, termPage.lastIndexOf("</html>"));

		Object js = shadowOf(web).getJavascriptInterface("HTMLOUT");
		Method processHtml = js.getClass().getMethod("processHTML", String.class);
		assertNotNull("the app targets API 17: only annotated methods reach the page",
				processHtml.getAnnotation(JavascriptInterface.class));
		processHtml.setAccessible(true);
		Exception[] failed = { null };
		// processHTML runs on a thread of its own, as a JavaScript interface call does; the test
		// joins that thread and rethrows its failure so errors surface here.
		Thread bridge = new Thread(() -> {
			try {
				processHtml.invoke(js, inner);
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		bridge.start();
		bridge.join();
		if (failed[0] != null)
			throw failed[0];
		client.onPageFinished(web, termUrl);
		// Running the main looper's queued work lets the activity act on the posted HTML before
		// the logs are checked.
		shadowOf(Looper.getMainLooper()).idle();
		String paReq = ((ThreeDSecureDefinitionPaymentPOJO) request.getSerializableExtra("Secure_3D_Data")).getPaReq();
		for (ShadowLog.LogItem line : ShadowLog.getLogs())
			assertFalse("the card's authentication is not logged", line.msg.contains(paRes) || line.msg.contains(paReq));
		return s;
	}

	/** Waits for the 3-D Secure screen to close and hands its result back to checkout. */
	private static void returnResult(CheckoutActivity co, Intent request, Secure3DActivity s) {
		// Checkout only sees the result once it is handed over here with receiveResult.
		waitUntil(s::isFinishing);
		shadowOf(co).receiveResult(request, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	private static CheckoutActivity checkout(int items) {
		FeaturedActivity home = CheckoutActivityTest.home();
		logIn(home, register(home));
		book(home, items);
		return start(toCheckout(home));
	}

	private static Intent payEnrolled(CheckoutActivity co) {
		// This card number is expected to send checkout to the 3-D Secure screen.
		pay(co, "4000000000000002", "123");
		Intent request = nextStarted(co);
		assertEquals(Secure3DActivity.class.getName(), request.getComponent().getClassName());
		return request;
	}

	@Test
	public void enrolledCardIsVerifiedAtTheBankAndTheBookingCompletes() throws Exception {
		CheckoutActivity co = checkout(1);
		Intent request = payEnrolled(co);
		Secure3DActivity s = throughBank(request, AUTHENTIC);
		returnResult(co, request, s);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		AlertDialog done = answer();
		assertEquals(co.getString(R.string.checkout_success_title), String.valueOf(shadowOf(done).getTitle()));
		assertTrue(message(done), message(done).startsWith("Payment of R500.00 received."));
		assertNotNull(CheckoutActivityTest.confirmSuccess(co, done));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse("no wait dialog is left on screen", d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void failedAuthenticationShowsTheBankMessageAndKeepsTheCart() throws Exception {
		CheckoutActivity co = checkout(1);

		// The bank cannot be reached
		Intent request = payEnrolled(co);
		// The outage is set before the activity starts, so its first request to the bank fails,
		// and it is cleared once the error dialog is up.
		ReplacementServer.unavailable = true;
		Secure3DActivity s = start(request);
		AlertDialog error = answer();
		ReplacementServer.unavailable = false;
		assertEquals(co.getString(R.string.checkout_error), message(error));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		returnResult(co, request, s);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		// The error dialog is still the latest one, so handing back the cancelled result raises no
		// further dialog at checkout.
		assertEquals(error, ShadowDialog.getLatestDialog());

		// A PaRes the bank did not issue is refused by the ticketing server
		request = payEnrolled(co);
		returnResult(co, request, throughBank(request, FORGED));
		AlertDialog refused = answer();
		assertEquals(co.getString(R.string.checkout_fail_title), String.valueOf(shadowOf(refused).getTitle()));
		assertEquals("Please contact your bank to enable 3D Secure payment.", message(refused));
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// A returned page without the booking's answer, such as an error page
		shadowOf(co).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("SECURE3D_BUNDLE_DATA", "<html><body><h1>Service error</h1></body></html>"));
		AlertDialog failed = answer();
		assertEquals(co.getString(R.string.checkout_fail_title), String.valueOf(shadowOf(failed).getTitle()));
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the failures the cart is still there, checkout stays open and nothing new has been
		// started.
		assertNotNull(CartActivity.basket);
		assertFalse(co.isFinishing());
		assertNull(shadowOf(co).getNextStartedActivity());
	}
}
