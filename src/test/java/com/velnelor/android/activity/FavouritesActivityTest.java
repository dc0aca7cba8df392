/*
 * Tests favourites. The star CheckBox on a performance row saves or removes a favourite keyed by
 * event id and venue id. The Favourites screen lists what is saved and opens an entry at its
 * venue. Rows can be unstarred there and the change saved, and past favourites are dropped. The
 * event screens are opened with EventDetailActivityTest's helpers, and Favourites is read directly
 * to check what was stored.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.EventDetailActivityTest.label;
import static com.velnelor.android.activity.EventDetailActivityTest.openEvent;
import static com.velnelor.android.activity.EventDetailActivityTest.reopen;
import static com.velnelor.android.activity.EventDetailActivityTest.star;
import static com.velnelor.android.activity.EventDetailActivityTest.text;
import static com.velnelor.android.activity.EventDetailActivityTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.android.util.Favourites;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class FavouritesActivityTest extends AppTestCase {

	@Test
	public void starredEventIsListedAndOpensAtItsVenue() {
		// Event 1002 at venue 702 shows as Harbour Playhouse.
		EventDetailActivity a = openEvent("1002", "702");
		waitShown(a);
		// two more events opened, then Back to this one: it still acts on its own event
		waitShown(reopen(a, "1001", null));
		waitShown(reopen(a, "1003", null));
		// Starring row 1 on screen a must record event 1002 at venue 702, not 1003, the last event
		// opened.
		star(a, 1).performClick();
		assertEquals(a.getString(R.string.fav_added_to_favourites), ShadowToast.getTextOfLatestToast());
		assertTrue(Favourites.isFavourite(a, "1002", "702"));

		a.findViewById(R.id.velnelor_btn_favourite).performClick();
		// The favourites button starts the Favourites screen.
		FavouritesActivity f = start(nextStarted(a));
		ListView list = f.findViewById(R.id.favourites_list);
		assertEquals(1, list.getCount());
		assertEquals("The Comedy Roadshow", text(list.getChildAt(0), R.id.favourite_item_name));
		assertEquals("Harbour Playhouse", text(list.getChildAt(0), R.id.favourite_item_venue));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStarted(f);
		// The favourite reopens through an event_detail URI carrying the event id, then "?" and
		// the venue id.
		assertEquals("event_detail://1002?702", open.getDataString());
		EventDetailActivity b = start(open);
		waitShown(b);
		assertEquals("Harbour Playhouse", text(b, R.id.event_detail_venue));
		// Only the performance that was starred shows as checked when the event reopens.
		assertFalse(star(b, 0).isChecked());
		assertTrue(star(b, 1).isChecked());
	}

	/**
	 * The short h160dp screen keeps the list to about one visible row, so a row can scroll out of
	 * view.
	 */
	@Test
	@Config(qualifiers = "h160dp")
	public void unstarringAndSavingRemoveFavouritesAndPastOnesAreDropped() throws Exception {
		EventDetailActivity a = openEvent("1001", null);
		waitShown(a);
		// Starring and then unstarring the same row must leave no favourite and an unchecked box.
		star(a, 0).performClick();
		star(a, 0).performClick();
		assertEquals(a.getString(R.string.event_detail_fav_removed), ShadowToast.getTextOfLatestToast());
		assertFalse(Favourites.isFavourite(a, "1001", "701"));
		assertFalse(star(a, 0).isChecked());
		star(a, 2).performClick();
		EventDetailActivity other = reopen(a, "1006", null);
		waitShown(other);
		// This adds a second favourite, on event 1006.
		star(other, 0).performClick();

		EventDetailActivity past = reopen(a, "1003", null);
		waitShown(past);
		// A favourite dated yesterday is added directly, because no performance row offers a past
		// date.
		Favourites.addToFavourite(past, DataHolderV2.eventDetails, "EVENT_TYPE_5021", label(-1, "19:00"));
		assertTrue(Favourites.isFavourite(past, "1003", "701"));

		past.findViewById(R.id.velnelor_btn_favourite).performClick();
		FavouritesActivity f = start(nextStarted(past));
		ListView list = f.findViewById(R.id.favourites_list);
		// The past favourite is gone on opening, and the 1001 and 1006 favourites remain.
		assertEquals(2, list.getCount());
		assertEquals("Jazz on the Lawn", text(list.getChildAt(0), R.id.favourite_item_name));
		assertFalse(Favourites.isFavourite(f, "1003", "701"));

		// The save panel is hidden until a row is unstarred.
		assertEquals(View.GONE, f.findViewById(R.id.fav_button_panel).getVisibility());
		list.getChildAt(0).findViewById(R.id.favourite_item_favourite).performClick();
		assertEquals(View.VISIBLE, f.findViewById(R.id.fav_button_panel).getVisibility());
		// the unstarred row scrolled out of view still counts
		list.setSelection(1);
		// setSelection takes effect on a later layout pass, and idling the main looper runs it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getFirstVisiblePosition());
		// Saving removes the unstarred 1001 favourite even though its row is no longer on screen.
		f.findViewById(R.id.fav_btn_save).performClick();
		assertFalse(Favourites.isFavourite(f, "1001", "701"));
		// Saving starts the Favourites screen again, now with only 1006's event.
		FavouritesActivity again = start(nextStarted(f));
		assertEquals(1, ((ListView) again.findViewById(R.id.favourites_list)).getCount());
		assertEquals("Old Town Café Walk", text(again, R.id.favourite_item_name));
	}
}
