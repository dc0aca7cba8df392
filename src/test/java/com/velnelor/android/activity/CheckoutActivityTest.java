/*
 * Runs checkout end to end against the test server. Accounts are made with the registration and
 * login tasks, and the same task chain as the event screen fills the static basket. Then the
 * cart's dialogs are walked through to reach CheckoutActivity. pay fills the card fields, answer
 * waits out the progress dialogs for the reply, and confirmSuccess checks what a completed payment
 * clears and whether a calendar entry is offered. Each helper waits on its background task before
 * returning, so they can be called one after another.
 */
package com.velnelor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.model.Basket;
import com.velnelor.android.model.Offer;
import com.velnelor.android.tasks.AcceptOfferTask;
import com.velnelor.android.tasks.EventDetailsTask;
import com.velnelor.android.tasks.LoginTask;
import com.velnelor.android.tasks.OfferDetailsTask;
import com.velnelor.android.tasks.PerformanceDetailsTask;
import com.velnelor.android.tasks.RegisterTask;
import com.velnelor.android.util.DataHolderV2;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutActivityTest extends AppTestCase {
	/**
	 * The same password is used by register and logIn, so a registered account can log in.
	 */
	static final String PASSWORD = "secret7";

	/**
	 * Opens the app; its home is then paused and stopped as the system does when the next screen
	 * opens (which also stops its carousel, whose fling never ends on Robolectric's still clock).
	 */
	static FeaturedActivity home() {
		FeaturedActivity home = openApp();
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(home);
		system.callActivityOnStop(home);
		return home;
	}

	/** Creates an account (title Ms, Thandi Nkosi) through RegisterTask; returns its email. */
	static String register(Activity a) {
		RegisterTask.RegisterDTO d = new RegisterTask.RegisterDTO();
		// System.nanoTime makes each address new, so registering never runs into an account made
		// by an earlier test.
		String email = "buyer" + System.nanoTime() + "@example.com";
		d.setEmail(email);
		d.setTitle("Ms");
		d.setName("Thandi");
		d.setSurname("Nkosi");
		d.setCellphone("0821234567");
		d.setPassword(PASSWORD);
		// A one-element array is used because the anonymous listener cannot assign a local
		// variable but can change an array slot.
		boolean[] done = { false };
		new RegisterTask(a, d, new RegisterTask.OnRegisterListener() {
			public void loggedIn() { done[0] = true; }
			// A server error becomes an AssertionError, so a refusal fails the test instead of
			// leaving the wait to loop.
			public void error(String message) { throw new AssertionError(message); }
		}).execute();
		waitUntil(() -> done[0]);
		return email;
	}

	static void logIn(Activity a, String email) {
		boolean[] done = { false };
		new LoginTask(a, email, PASSWORD, new LoginTask.OnLoginListener() {
			public void loggedIn() { done[0] = true; }
			public void error(String message) { throw new AssertionError(message); }
		}).execute();
		waitUntil(() -> done[0]);
	}

	/** Books 2 Stalls tickets (D1) on each of the first performances of event 1001, as EventDetailActivity does. */
	static Basket book(Activity a, int performances) {
		// got[0] is set to null before each task, so each wait sees that step's result and not the
		// one before it.
		Object[] got = { null };
		new EventDetailsTask(a, () -> got[0] = "event").execute("1001");
		waitUntil(() -> got[0] != null);
		// For i equal to 1 the performance id is "EVENT_TYPE_5001", and for 2 it is
		// "EVENT_TYPE_5002".
		for (int i = 1; i <= performances; i++) {
			got[0] = null;
			new PerformanceDetailsTask(a, "EVENT_TYPE_500" + i, () -> got[0] = "seating").execute();
			waitUntil(() -> got[0] != null);
			OfferDetailsTask.OfferDTO o = new OfferDetailsTask.OfferDTO();
			o.setSeatSectionId("S1");
			o.setPriceSectionId("P1");
			o.setAreaId("A1");
			o.setDiscountId("D1");
			o.setNumTickets(2);
			got[0] = null;
			new OfferDetailsTask(a, o, new OfferDetailsTask.OnOfferListener() {
				public void onComplete(Offer offer) { got[0] = offer; }
				public void onError(String message) { throw new AssertionError(message); }
			}).execute();
			waitUntil(() -> got[0] != null);
			got[0] = null;
			// Accepting the offer yields the updated basket, so after the last performance got[0]
			// holds every booked line.
			new AcceptOfferTask(a, basket -> got[0] = basket).execute();
			waitUntil(() -> got[0] != null);
		}
		// performances must be at least 1, because otherwise got[0] still holds the string "event"
		// and the cast throws. The basket is stored where the cart screen reads it.
		return CartActivity.basket = (Basket) got[0];
	}

	/** Opens the cart as the offer's acceptance does and goes through its dialogs to checkout. */
	static Intent toCheckout(Activity a) {
		// The data URI joins the cart scheme with the basket id.
		CartActivity cart = start(new Intent(a, CartActivity.class)
				.setData(Uri.parse(CartActivity.SCHEME_CART + "://" + CartActivity.basket.getBasketId())));
		cart.findViewById(R.id.cart_btn_checkout).performClick();
		WebView info = ShadowDialog.getLatestDialog().findViewById(R.id.checkout_info_webview);
		// Finishing the info page enables its close control, which is clicked on the next line.
		shadowOf(info).getWebViewClient().onPageFinished(info, shadowOf(info).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().findViewById(R.id.tnc_close).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Agreeing to the terms makes the cart start checkout, and the test asserts that target
		// before returning the Intent.
		Intent checkout = nextStarted(cart);
		assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
		return checkout;
	}

	/** Fills the card and a valid expiry (two years on) and presses Continue. */
	static void pay(CheckoutActivity co, String card, String cvv) {
		((TextView) co.findViewById(R.id.co_credit_card_number)).setText(card);
		((TextView) co.findViewById(R.id.co_credit_card_cvv)).setText(cvv);
		((Spinner) co.findViewById(R.id.co_credit_card_exp_year)).setSelection(2);
		co.findViewById(R.id.co_continue).performClick();
	}

	/** Waits for the answer dialog that follows the progress dialogs. */
	static AlertDialog answer() {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog is a subclass of AlertDialog, so it is excluded, and the dialog must
			// also be showing.
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		// String.valueOf turns a missing message into "null" instead of throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Confirms the success dialog: the cart and its timer are cleared and a new session starts;
	 * the calendar editor opens for a one-item basket. Returns the calendar Intent or null.
	 */
	static Intent confirmSuccess(CheckoutActivity co, AlertDialog done) throws Exception {
		String oldSession = DataHolderV2.sessionId;
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button works in the background, so the test waits until the screen
		// finishes.
		waitUntil(co::isFinishing);
		assertNull(CartActivity.basket);
		assertFalse(DataHolderV2.sessionId.isEmpty());
		assertFalse(oldSession.equals(DataHolderV2.sessionId));
		String session = DataHolderV2.sessionId;
		// Idling one minute past the cart timeout shows that the timer was stopped and cannot
		// clear the new session.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(CartActivity.CART_TIMEOUT_MINS + 1));
		assertEquals("the stopped cart timer does not end the new session", session, DataHolderV2.sessionId);
		Intent calendar = shadowOf(co).getNextStartedActivity();
		// A basket with more than one line gets a toast instead of a calendar Intent.
		if (CheckoutActivity.basket.getBasketItems().size() > 1) {
			assertNull(calendar);
			assertEquals(co.getString(R.string.add_from_event_detail), ShadowToast.getTextOfLatestToast());
			return null;
		}
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Jazz on the Lawn", calendar.getStringExtra("title"));
		String when = CheckoutActivity.basket.getBasketItems().get(0).getDate();
		// beginTime must equal the line's date string parsed in the default time zone.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy EEE HH:mm").parse(when).getTime(), calendar.getLongExtra("beginTime", 0));
		return calendar;
	}

	@Test
	public void logInFromCheckoutPrefillsAndPayingCompletesTheBooking() throws Exception {
		// The account is made from a bare activity, before this run of the app opens.
		String email = register(Robolectric.buildActivity(Activity.class).setup().get());
		freshProcess(); // the account was made earlier: this run of the app starts logged out
		FeaturedActivity home = home();
		book(home, 1);

		// A logged-out checkout sends the user to login and finishes itself.
		CheckoutActivity first = start(toCheckout(home));
		Intent login = nextStarted(first);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("login://checkout", login.getDataString());
		assertTrue(first.isFinishing());
		LoginActivity la = start(login);
		((TextView) la.findViewById(R.id.login_login_email)).setText(email);
		((TextView) la.findViewById(R.id.login_login_password)).setText(PASSWORD);
		la.findViewById(R.id.login_button_login).performClick();
		Intent back = nextStarted(la);
		assertEquals(CheckoutActivity.class.getName(), back.getComponent().getClassName());

		CheckoutActivity co = start(back);
		assertEquals("Ms", ((Spinner) co.findViewById(R.id.co_credit_card_title)).getSelectedItem());
		// The initials are the first letters of the registered first name and surname.
		assertEquals("TN", ((TextView) co.findViewById(R.id.co_credit_card_initials)).getText().toString());
		assertEquals("Nkosi", ((TextView) co.findViewById(R.id.co_credit_card_surname)).getText().toString());
		assertEquals("0821234567", ((TextView) co.findViewById(R.id.co_phone)).getText().toString());
		assertEquals(email, ((TextView) co.findViewById(R.id.co_email_address)).getText().toString());
		// The summary states the number of tickets, the number of bookings and the amount to be
		// charged.
		assertEquals("You are buying 2 tickets in 1 booking.\nYour credit card will be charged R500.00",
				((TextView) co.findViewById(R.id.co_message)).getText().toString());
		assertEquals(5, ((Spinner) co.findViewById(R.id.co_credit_card_budget_period)).getCount());
		assertEquals(12, ((Spinner) co.findViewById(R.id.co_credit_card_exp_month)).getCount());

		pay(co, "4111111111111111", "123");
		AlertDialog done = answer();
		assertEquals(co.getString(R.string.checkout_success_title), String.valueOf(shadowOf(done).getTitle()));
		assertTrue(message(done), message(done).startsWith("Payment of R500.00 received."));
		assertNotNull(confirmSuccess(co, done));
	}

	@Test
	public void refusedCardShowsItsReasonThenPaysManyItemsWithoutCalendar() throws Exception {
		FeaturedActivity home = home();
		logIn(home, register(home));
		// Two performances at R500.00 each make the R1000.00 paid later.
		book(home, 2);
		CheckoutActivity co = start(toCheckout(home));

		// The server refuses this card number, and its reason is shown as the dialog message.
		pay(co, "4111111111111112", "123");
		AlertDialog refused = answer();
		assertEquals(co.getString(R.string.checkout_fail_title), String.valueOf(shadowOf(refused).getTitle()));
		assertEquals("The card number is not valid", message(refused));
		// Dismissing the refusal keeps the basket and the screen, so the user can pay again.
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(CartActivity.basket);
		assertFalse(co.isFinishing());

		pay(co, "4111111111111111", "123");
		AlertDialog done = answer();
		assertTrue(message(done), message(done).startsWith("Payment of R1000.00 received."));
		// The basket holds two lines, so no calendar Intent is returned.
		assertNull(confirmSuccess(co, done));
	}

	@Test
	public void withoutCheckoutDataItTellsTheUserAndCloses() {
		FeaturedActivity home = home();
		logIn(home, register(home));
		CheckoutActivity.checkoutData = null; // as in a new process: no cart was checked out
		CheckoutActivity co = start(new Intent(home, CheckoutActivity.class));
		assertEquals("Invalid state, please checkout from non-empty cart.", ShadowToast.getTextOfLatestToast());
		assertTrue(co.isFinishing());
	}
}
