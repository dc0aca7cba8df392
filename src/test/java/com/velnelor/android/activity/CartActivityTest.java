/*
 * Covers the cart screen: its booked lines, its checkout timer, removing and clearing lines, and
 * the dialogs that lead to checkout. book places offers through EventDetailBookingTest's helpers,
 * and each call adds a line to the shared static basket. minutes moves the main looper's clock
 * forward, which drives the timer's countdown, toasts and timeout. menu works through each row's
 * long-press menu, and pageLoaded stands in for a WebView finishing its page. Because
 * CartActivity.basket, the cart timer and the session id are static, these tests assert on them
 * directly.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.EventDetailBookingTest.accept;
import static com.velnelor.android.activity.EventDetailBookingTest.click;
import static com.velnelor.android.activity.EventDetailBookingTest.offer;
import static com.velnelor.android.activity.EventDetailBookingTest.openEvent;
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.util.DataHolderV2;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartActivityTest extends AppTestCase {

	/** Books two tickets in the given section of the event's first performance; returns the cart Intent. */
	static Intent book(EventDetailActivity screen, int section) {
		// The caller may ignore the Intent that is returned, because the booked line still goes
		// into the basket.
		return accept(screen, (AlertDialog) offer(screen, 2, section, 0));
	}

	static String text(Activity a, int id) {
		// Searching the decor view reaches every view in the window, not only the content view.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView list(CartActivity cart) {
		return cart.findViewById(R.id.cart_list);
	}

	static void minutes(int n) {
		// Delayed posts that fall due within n minutes run in order, so the timer sees each minute
		// tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
	}

	/** Long-presses the row and picks the context menu's entry. */
	static void menu(CartActivity cart, int row, String entry) {
		ListView list = list(cart);
		// row is a child index, so the row must be laid out on screen for getChildAt to find it.
		list.getChildAt(row).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The menu title is the line's name with a leading space.
		assertEquals(" " + text(list.getChildAt(row), R.id.cart_item_name), shadowOf(menu).getTitle().toString());
		// The entry is matched by its label, so the strings passed in must match the menu text
		// exactly.
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			if (menu.getListView().getAdapter().getItem(i).toString().equals(entry))
				shadowOf(menu).clickOnItem(i);
	}

	static void pageLoaded(WebView page) {
		// No page is really loaded in Robolectric, so the client's onPageFinished is called with
		// the last URL requested.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void bookedTicketsShowWithTotalTimerAndWarning() {
		EventDetailActivity screen = openEvent("1001");
		// The first booking's Intent is dropped, and the second opens a cart that holds both
		// lines.
		book(screen, 0);
		CartActivity cart = start(book(screen, 1));
		assertEquals(2, list(cart).getAdapter().getCount());
		View row = list(cart).getAdapter().getView(1, null, list(cart));
		assertEquals("Jazz on the Lawn", ((TextView) row.findViewById(R.id.cart_item_name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.cart_item_quantity)).getText().toString());
		assertEquals("R360.00", ((TextView) row.findViewById(R.id.cart_item_price)).getText().toString());
		assertEquals("Jacaranda Theatre", text(cart, R.id.cart_ticket_venue));
		// The ticket panel starts on the first line's seats.
		assertEquals("A1,A2", text(cart, R.id.cart_ticket_seat_range));
		// The first performance is three days from today
		assertEquals(DateTimeFormatter.ofPattern("EEE, dd MMM yy").format(LocalDate.now().plusDays(3)), text(cart, R.id.cart_ticket_date));
		list(cart).performItemClick(row, 1, 1);
		assertEquals("E1,E2", text(cart, R.id.cart_ticket_seat_range));
		// The total is the first line's R500.00 plus the second's R360.00.
		assertEquals("R860.00", text(cart, R.id.cart_total_price));
		assertEquals("Total (15 mins left)", text(cart, R.id.cart_time_remaining));
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertEquals("You have 15 minutes to checkout", shadowOf(warning).getMessage().toString());
	}

	@Test
	public void timerCountsDownIsResetByNewTicketsAndEmptiesCartAtZero() {
		EventDetailActivity screen = openEvent("1001");
		CartActivity cart = start(book(screen, 0));
		// Five of the fifteen minutes pass, and the label and a toast both report 10 left.
		minutes(5);
		assertEquals("Total (10 mins left)", text(cart, R.id.cart_time_remaining));
		assertEquals("Your cart will time out in 10 minutes", ShadowToast.getTextOfLatestToast());

		// Booking again sets the timer back to the full 15 minutes.
		cart = start(book(screen, 1));
		// left and shown again: still one refresh loop; paused and resumed: it still relaunches
		new Instrumentation().callActivityOnStop(cart);
		new Instrumentation().callActivityOnStart(cart);
		new Instrumentation().callActivityOnPause(cart);
		new Instrumentation().callActivityOnResume(cart);
		assertEquals(15, FeaturedActivity.cartTimer.getRemainingMins());
		minutes(14);
		assertEquals("Total (1 min left)", text(cart, R.id.cart_time_remaining));
		assertNotNull(CartActivity.basket);
		// The last minute runs out, which drops the basket, clears the session and finishes the
		// cart.
		minutes(1);
		assertEquals("Your cart has timed out. Please add items again.", ShadowToast.getTextOfLatestToast());
		assertNull(CartActivity.basket);
		assertEquals("", DataHolderV2.sessionId);
		assertTrue(cart.isFinishing());
		// The timeout relaunches the cart exactly once, and the new cart shows the empty layout,
		// which has no list.
		CartActivity again = start(nextStarted(cart));
		assertNull(shadowOf(cart).getNextStartedActivity()); // relaunched once
		assertNull(again.findViewById(R.id.cart_list));
		waitUntil(() -> !DataHolderV2.sessionId.isEmpty()); // the empty cart starts a new session
	}

	@Test
	public void removeDeletesTheLineOnTheServerAndTheLastLeavesEmptyCart() {
		EventDetailActivity screen = openEvent("1001");
		book(screen, 0);
		CartActivity cart = start(book(screen, 1));
		menu(cart, 0, "Remove from cart");
		// The server delete runs in the background, so the test waits for the list to shrink.
		waitUntil(() -> list(cart).getAdapter().getCount() == 1);
		assertEquals("E1,E2", text(cart, R.id.cart_ticket_seat_range));
		assertEquals("R360.00", text(cart, R.id.cart_total_price));

		menu(cart, 0, "Remove from cart");
		// Removing the last line swaps in the empty layout, so the list lookup returns null.
		waitUntil(() -> list(cart) == null);
		assertNull(CartActivity.basket);
		// A full timeout passes without clearing the session, which shows the timer stopped when
		// the cart emptied.
		minutes(15);
		assertFalse(DataHolderV2.sessionId.isEmpty());
	}

	@Test
	@Config(qualifiers = "h640dp") // room for both rows
	public void clearCartAsksFirst() {
		EventDetailActivity screen = openEvent("1001");
		book(screen, 0);
		// A second event gives the cart two lines, one for each event.
		EventDetailActivity other = EventDetailActivityTest.reopen(screen, "1003", null);
		EventDetailActivityTest.waitShown(other);
		CartActivity cart = start(book(other, 0));
		// The menu is opened from row 1 to show that Clear cart works from any row.
		menu(cart, 1, "Clear cart");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Remove all the items from your cart?", shadowOf(ask).getMessage().toString());
		// The negative answer leaves both lines and the basket as they were.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(CartActivity.basket);
		assertEquals(2, list(cart).getAdapter().getCount());

		// The old session id is kept so the new one can be told apart from it.
		String session = DataHolderV2.sessionId;
		menu(cart, 0, "Clear cart");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CartActivity.basket);
		assertNull(list(cart));
		waitUntil(() -> !DataHolderV2.sessionId.isEmpty() && !DataHolderV2.sessionId.equals(session)); // a new session
	}

	@Test
	public void checkoutGoesThroughImportantInformationAndTerms() {
		EventDetailActivity screen = openEvent("1001");
		CartActivity cart = start(book(screen, 0));
		Dialog info = click(cart.findViewById(R.id.cart_btn_checkout));
		View close = info.findViewById(R.id.tnc_close);
		// Close stays disabled until the information page has loaded.
		assertFalse(close.isEnabled());
		pageLoaded(info.findViewById(R.id.checkout_info_webview));
		AlertDialog terms = (AlertDialog) click(close);
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Agreeing starts checkout and fills checkoutData with the cart total.
		assertEquals(CheckoutActivity.class.getName(), nextStarted(cart).getComponent().getClassName());
		assertEquals("R500.00", CheckoutActivity.checkoutData.getPrice());

		// checkoutData is cleared so the next path has to set it again.
		CheckoutActivity.checkoutData = null;
		cart.findViewById(R.id.cart_btn_checkout).performClick();
		close.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining opens the full terms screen, which restores checkoutData.
		TermsAndConditionsActivity read = start(nextStarted(cart));
		assertNotNull(CheckoutActivity.checkoutData);
		pageLoaded(read.findViewById(R.id.tnc_webview));
		read.findViewById(R.id.tnc_close).performClick();
		// Closing the terms screen after its page loads moves on to checkout and finishes the
		// terms screen.
		assertEquals(CheckoutActivity.class.getName(), nextStarted(read).getComponent().getClassName());
		assertTrue(read.isFinishing());
	}
}
