/*
 * Drives a booking from the event screen through a chain of dialogs. The chain runs from the
 * ticket picker to a section list and a discount list, sometimes through a discount-code form, and
 * ends at an offer message whose positive button starts the cart. Each helper clicks, then waits
 * for the next dialog that differs from the latest one before the click, skipping progress
 * dialogs. The helpers nest, so offer reads from the innermost call outward. Results are read from
 * the static DataHolderV2.bookingDetails and CartActivity.basket.
 */
package com.velnelor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.dialog.FormDialog;
import com.velnelor.android.dialog.TicketPickerDialog;
import com.velnelor.android.model.BookingDetails;
import com.velnelor.android.util.DataHolderV2;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking an event's performance into the cart, from EventDetailActivity. */
public class EventDetailBookingTest extends AppTestCase {

	/** Opens an event from the home screen as its featured list does, once its performances show. */
	static EventDetailActivity openEvent(String eventId) {
		FeaturedActivity home = openApp();
		EventDetailActivity.processEvent(home, eventId, null);
		// The screen on top pauses and stops home, whose carousel then stops turning
		Instrumentation system = new Instrumentation();
		// Pause comes before stop, the order the system uses when a screen is covered.
		system.callActivityOnPause(home);
		system.callActivityOnStop(home);
		EventDetailActivity screen = start(nextStarted(home));
		// Performances load asynchronously, and clicking row 0 before it exists would fail.
		waitUntil(() -> performances(screen).getChildCount() > 0);
		return screen;
	}

	static ViewGroup performances(EventDetailActivity screen) {
		return screen.findViewById(R.id.event_detail_performances);
	}

	/** Waits for a dialog other than before (and other than a progress dialog) to show. */
	static Dialog nextDialog(Dialog before) {
		// A one-element array lets the lambda store the dialog it tested, since a lambda can only
		// capture effectively final locals.
		final Dialog[] d = new Dialog[1];
		// The progress dialog shown while a step is fetched is skipped, so the wait ends on the
		// dialog that step leads to.
		waitUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != before && d[0].isShowing() && !(d[0] instanceof ProgressDialog));
		return d[0];
	}

	/** Clicks the view and returns the dialog it leads to. */
	static Dialog click(View view) {
		// The latest dialog is recorded before the click so that one the click itself shows can be
		// told apart from it.
		Dialog before = ShadowDialog.getLatestDialog();
		view.performClick();
		return nextDialog(before);
	}

	static List<String> items(Dialog dialog) {
		List<String> names = new ArrayList<>();
		// These are the items the AlertDialog was built with, in display order.
		for (CharSequence c : shadowOf((AlertDialog) dialog).getItems())
			names.add(c.toString());
		return names;
	}

	static Dialog choose(Dialog dialog, int item) {
		// clickOnItem runs the dialog's item listener, which goes on to show the next dialog.
		shadowOf((AlertDialog) dialog).clickOnItem(item);
		return nextDialog(dialog);
	}

	static String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	/** Slides the picker's bar to the count and goes on to the sections. */
	static Dialog count(Dialog picker, int tickets) {
		((SeekBar) picker.findViewById(R.id.ticket_picker_seekbar)).setProgress(tickets);
		// Next is pressed after the bar is set, so the count the bar shows is the count booked;
		// for example count(picker, 4) books 4 tickets.
		return click(picker.findViewById(R.id.ticket_picker_btn_next));
	}

	/** Books the first performance: the count on the picker's bar, then the section's and discount's rows. */
	static Dialog offer(EventDetailActivity screen, int tickets, int section, int discount) {
		// Read inside out: row 0 opens the picker, the count leads to the sections, the section
		// leads to the discounts, and the discount leads to the offer (or to a form).
		return choose(choose(count(click(performances(screen).getChildAt(0)), tickets), section), discount);
	}

	/** Accepts the offer and returns the cart Intent the screen starts. */
	static Intent accept(EventDetailActivity screen, AlertDialog offer) {
		// The positive button accepts the offer, and the screen then starts the cart.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return nextStarted(screen);
	}

	@Test
	public void openPerformanceBooksIntoCart() {
		EventDetailActivity screen = openEvent("1001");
		Dialog picker = click(performances(screen).getChildAt(0));
		assertTrue(picker instanceof TicketPickerDialog);
		// The two-ticket icon sets the count without the bar.
		Dialog sections = click(picker.findViewById(R.id.ticket_picker_icon_two));
		assertEquals(List.of("Stalls - R250.00", "Balcony - R180.00", "Box - R450.00"), items(sections));
		Dialog discounts = choose(sections, 0);
		assertEquals(List.of("Full price - R250.00", "Student - R175.00", "Sponsor promotion - R125.00"), items(discounts));
		AlertDialog offer = (AlertDialog) choose(discounts, 0);
		// The performance is three days out at 19:30, formatted in the default locale as the offer
		// prints it.
		String date = DateTimeFormatter.ofPattern("dd/MM/yyyy EEE").format(LocalDate.now().plusDays(3)) + " 19:30";
		// Price R500.00 is 2 tickets × R250.00, the Stalls full price.
		assertEquals("Jazz on the Lawn\nJacaranda Theatre\n" + date + "\nArea: Stalls\nSeats: A1,A2\nTickets: 2\nPrice: R500.00",
				message(offer));
		BookingDetails booking = DataHolderV2.bookingDetails;
		assertEquals("Jazz on the Lawn", booking.getEvent().getTitle());
		assertEquals(date, booking.getDate());
		// Seating holds all three sections, and the plan is the chosen one, Stalls at index 0.
		assertEquals(3, booking.getSeating().size());
		assertSame(booking.getSeating().get(0), booking.getPlan());
		assertEquals("D1", booking.getDiscountItem().getId());
		assertEquals("A1,A2", booking.getOffer().getRowSeat());

		Intent cart = accept(screen, offer);
		assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
		// The cart is opened through a "cart" data URI.
		assertEquals("cart", cart.getData().getScheme());
		assertEquals("A1,A2", CartActivity.basket.getBasketItems().get(0).getSeats());
		assertEquals("R500.00", CartActivity.basket.getBasketTotalPrice());
	}

	@Test
	public void sectionsAndDiscountsAreThoseThatFitTheCount() {
		EventDetailActivity screen = openEvent("1001");
		Dialog picker = click(performances(screen).getChildAt(0));
		// The bar for this performance goes up to 10 tickets.
		assertEquals(10, ((SeekBar) picker.findViewById(R.id.ticket_picker_seekbar)).getMax());
		Dialog sections = click(picker.findViewById(R.id.ticket_picker_icon_six));
		// the Box has 4 seats, and only Full price sells 6 at a time
		assertEquals(List.of("Stalls - R250.00", "Balcony - R180.00"), items(sections));
		// Balcony at 6 tickets leaves only Full price, listed at R180.00 per ticket.
		assertEquals(List.of("Full price - R180.00"), items(choose(sections, 1)));
	}

	@Test
	public void seatsRunningOutNarrowThePickerUntilSoldOut() {
		EventDetailActivity screen = openEvent("1006"); // one section of 20 seats, Full price 1 to 10
		// Bookings of 10 and then 6 use 16 of the 20 seats, which leaves 4.
		accept(screen, (AlertDialog) offer(screen, 10, 0, 0));
		accept(screen, (AlertDialog) offer(screen, 6, 0, 0));

		Dialog picker = click(performances(screen).getChildAt(0));
		// With 4 seats left, the bar's maximum drops to 4 and the six-ticket icon is swapped for
		// its greyed twin.
		assertEquals(4, ((SeekBar) picker.findViewById(R.id.ticket_picker_seekbar)).getMax());
		assertEquals(View.GONE, picker.findViewById(R.id.ticket_picker_icon_six).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.ticket_picker_icon_six_invisible).getVisibility());
		AlertDialog offer = (AlertDialog) choose(choose(count(picker, 4), 0), 0);
		assertTrue(message(offer).contains("Tickets: 4"));
		accept(screen, offer);
		// R2400.00 covers all three bookings together: 10 + 6 + 4 = 20 tickets at R120.00 each.
		assertEquals("R2400.00", CartActivity.basket.getBasketTotalPrice());

		// Once no seats are left, the row opens a message dialog instead of the picker.
		assertEquals("No tickets are available for this performance.", message(click(performances(screen).getChildAt(0))));
	}

	@Test
	public void discountCodeIsAskedAndChecked() {
		EventDetailActivity screen = openEvent("1001");
		// Discount 2, Sponsor promotion, needs a code, so a FormDialog appears where the offer
		// would be.
		Dialog form = offer(screen, 2, 0, 2);
		assertTrue(form instanceof FormDialog);
		assertEquals("Enter any discount details, then tap Submit.", ShadowToast.getTextOfLatestToast());
		assertEquals("Enter the code for Sponsor promotion", ((TextView) form.findViewById(R.id.form_title)).getText().toString());
		((TextView) form.findViewById(R.id.form_input_container).findViewWithTag("D4")).setText("SPONSOR5");
		// A code that is not accepted gives a dialog combining a general line and a line about the
		// discount, and no offer.
		assertEquals("The discount code is not valid.\nThe code entered for Sponsor promotion is not valid",
				message(click(form.findViewById(R.id.form_submit))));

		// the picker opens again at the count chosen: OK without sliding asks for it again
		Dialog picker = click(performances(screen).getChildAt(0));
		// Next is pressed without sliding, so the count stays 2. Then Stalls and Sponsor promotion
		// are chosen again.
		form = choose(choose(click(picker.findViewById(R.id.ticket_picker_btn_next)), 0), 2);
		((TextView) form.findViewById(R.id.form_input_container).findViewWithTag("D4")).setText("sponsor50");
		// With the accepted code, two Stalls tickets cost R250.00 instead of the full R500.00.
		AlertDialog offer = (AlertDialog) click(form.findViewById(R.id.form_submit));
		assertTrue(message(offer).endsWith("Tickets: 2\nPrice: R250.00"));
		assertEquals("R250.00", DataHolderV2.bookingDetails.getOffer().getPrice());
		accept(screen, offer);
		assertEquals("R250.00", CartActivity.basket.getBasketTotalPrice());
	}
}
