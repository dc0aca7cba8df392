/*
 * Robolectric tests of the event detail screen. Each test opens the app through the splash and
 * licence, sends an event with processEvent, and waits for the screen's asynchronous load. It then
 * reads the title, venue and performance rows from the view tree. The venue chooser and other list
 * dialogs are picked out of Robolectric's shown dialogs. The static helpers find TextViews,
 * performance rows and their star CheckBoxes by child index, and FavouritesActivityTest reuses
 * them.
 */
package com.velnelor.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.adapter.EventDetailsAdapter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventDetailActivityTest extends AppTestCase {

	/**
	 * Opens the app (licence accepted, session started) and then the event as processEvent sends
	 * it. Home itself is not started: its carousel's timed key presses never let a paused looper idle.
	 */
	public static EventDetailActivity openEvent(String id, String venueId) {
		SplashActivity splash = openAndAcceptLicence();
		// The Intent the splash starts next is taken here but never started, so the next
		// nextStarted call returns the event screen's Intent.
		nextStarted(splash);
		return reopen(splash, id, venueId);
	}

	public static EventDetailActivity reopen(Activity from, String id, String venueId) {
		// From a screen that is already open this stacks a new event screen on top, which is how
		// the other tests open several events in turn.
		EventDetailActivity.processEvent(from, id, venueId);
		return start(nextStarted(from));
	}

	public static String text(View v, int id) {
		// If no view has this id, getText fails with a NullPointerException, so callers must wait
		// until the view exists.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static void waitShown(Activity a) {
		// A non-empty title is taken as the sign that the asynchronous load has filled the screen.
		// Before that the rows and venue cannot be relied on.
		waitUntil(() -> text(a, R.id.event_detail_title).length() > 0);
	}

	public static View perf(Activity a, int i) {
		// Index i counts performance rows in display order. Past the last row getChildAt returns
		// null, and star then fails on it.
		return ((ViewGroup) a.findViewById(R.id.event_detail_performances)).getChildAt(i);
	}

	public static CheckBox star(Activity a, int i) {
		return perf(a, i).findViewById(R.id.event_detail_performance_favourite);
	}

	/** A performance label as the catalogue dates it, days from today. */
	public static String label(int days, String time) {
		// Locale.ENGLISH fixes the weekday abbreviation whatever the device locale is. A negative
		// number of days gives a past date, which FavouritesActivityTest uses for a favourite that
		// has gone by.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy EEE", Locale.ENGLISH)) + " " + time;
	}

	private static String[] performances(Activity a) {
		ViewGroup list = a.findViewById(R.id.event_detail_performances);
		// One title per row, in the same order as the rows.
		String[] titles = new String[list.getChildCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = text(list.getChildAt(i), R.id.event_detail_performance_title);
		return titles;
	}

	/** The dialogs shown that offer a list to choose from. */
	private static List<Dialog> choices() {
		// A copy, so removeIf leaves Robolectric's own record of shown dialogs unchanged.
		List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
		// An AlertDialog built from a message rather than items has no ListView, so only the
		// choosers are kept.
		shown.removeIf(d -> !(d instanceof AlertDialog) || ((AlertDialog) d).getListView() == null);
		return shown;
	}

	@Test
	public void multiVenueEventAsksTheVenueThenShowsItsDetailsAndPerformances() {
		EventDetailActivity a = openEvent("1002", null);
		// The chooser appears only after the event has loaded, so the test waits for it instead of
		// reading it at once.
		waitUntil(() -> choices().size() == 1);
		ShadowAlertDialog venues = shadowOf((AlertDialog) choices().get(0));
		assertArrayEquals(new CharSequence[] {"Jacaranda Theatre, Johannesburg", "Harbour Playhouse, Cape Town", "Bay Arena, Durban"},
				venues.getItems());
		// Choosing Harbour Playhouse makes the screen show the venue name without its city.
		venues.clickOnItem(1);
		waitShown(a);
		assertEquals("The Comedy Roadshow", text(a, R.id.event_detail_title));
		assertEquals("Harbour Playhouse", text(a, R.id.event_detail_venue));
		assertArrayEquals(new String[] {label(8, "20:00"), label(9, "20:00")}, performances(a));

		ListView list = a.findViewById(R.id.event_detail_list);
		// The list carries header views, so its adapter is a HeaderViewListAdapter that wraps the
		// EventDetailsAdapter.
		EventDetailsAdapter details = (EventDetailsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("Description", details.getItem(0).getDescription());
		assertEquals("Five stand-up comics take their new material on the road to three cities.", details.getItem(0).getContent());
		// Builds the row view for the item named Refunds And Cancellations and clicks its
		// description. The Intent that click starts is checked just below.
		for (int i = 0; i < details.getCount(); i++)
			if (details.getItem(i).getDescription().equals("Refunds And Cancellations"))
				details.getView(i, null, list).findViewById(R.id.event_detail_item_description).performClick();
		assertEquals(TermsAndConditionsActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		ImageView image = a.findViewById(R.id.event_detail_image);
		// The image loads separately from the text, so the test waits until a drawable is set.
		waitUntil(() -> image.getDrawable() != null);
	}

	@Test
	public void dataWithAVenueOrFromASearchResultOpensTheEventAtOnce() {
		// With venue 703 already given, the event opens at Bay Arena and no chooser is shown.
		EventDetailActivity a = openEvent("1002", "703");
		waitShown(a);
		assertEquals(0, choices().size());
		assertEquals("Bay Arena", text(a, R.id.event_detail_venue));
		assertArrayEquals(new String[] {label(12, "20:00")}, performances(a));

		// SearchActivity, given an ACTION_VIEW with an event_detail URI, starts the event screen
		// for that id.
		Intent result = new Intent(Intent.ACTION_VIEW, Uri.parse("event_detail://1001"));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, result).setup().get();
		EventDetailActivity b = start(nextStarted(search));
		waitShown(b);
		assertEquals("Jazz on the Lawn", text(b, R.id.event_detail_title));
		assertEquals("Jacaranda Theatre", text(b, R.id.event_detail_venue));
		assertEquals(3, performances(b).length);
	}

	@Test
	public void closedPerformanceAndFailedLoadTellTheUser() {
		EventDetailActivity a = openEvent("1003", null);
		waitShown(a);
		// Event 1003 has three performances; the second is closed and its label ends with "
		// (closed)".
		assertArrayEquals(new String[] {label(6, "19:00"), label(7, "19:00") + " (closed)", label(13, "14:00")},
				performances(a));
		// Clicking the closed row only shows a toast.
		perf(a, 1).performClick();
		assertEquals(a.getString(R.string.event_detail_closed), ShadowToast.getTextOfLatestToast());

		// Id 9999 does not load. The screen shows the load-failed toast and leaves no rows and no
		// chooser behind.
		EventDetailActivity missing = reopen(a, "9999", null);
		waitUntil(() -> a.getString(R.string.event_detail_load_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ViewGroup) missing.findViewById(R.id.event_detail_performances)).getChildCount());
		assertEquals(0, choices().size());
	}
}
