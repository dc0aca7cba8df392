/*
 * Tests the home screen: the featured carousel, the category list that opens browse, the
 * update-available check, the empty-catalogue toast, and the region set from a location fix.
 * FeaturedJson.override swaps the stubbed feed for a single test and is cleared after each test.
 * Every test first stops the carousel with still, because its timed turns never finish under a
 * paused looper.
 */
package com.velnelor.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.stubs.FeaturedJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeaturedActivityTest extends AppTestCase {

	@After
	public void plainFeed() {
		// The override is static, so leaving it set would change the feed for every later test.
		FeaturedJson.override = null;
	}

	/**
	 * Opens the app at home with its carousel standing still. The carousel turns every 4 s of real
	 * time by a scroll timed on the main looper's clock, which stands still under Robolectric, so a
	 * turn would never end: the tests stop the turning, as leaving the screen (onPause) does.
	 */
	static FeaturedActivity still(FeaturedActivity home) {
		// Interrupting carouselAnimation ends the timed turns, as onPause does.
		home.carouselAnimation.interrupt();
		return home;
	}

	private static String text(FeaturedActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The update-available dialogs shown so far. */
	private static List<AlertDialog> updateDialogs() {
		List<AlertDialog> found = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).endsWith("is now available"))
				found.add((AlertDialog) d);
		return found;
	}

	@Test
	public void homeShowsFeaturedEventAndCategoriesThatOpenBrowse() {
		FeaturedActivity home = still(openApp());
		assertEquals("Jazz on the Lawn", text(home, R.id.velnelor_event_name));
		assertEquals("Music", text(home, R.id.velnelor_event_type));
		// The last show is 10 days out: 10 × 86400000 ms = 864000000 ms from now. The details line
		// ends with that date as "d MMM yyyy" in the default locale.
		Date lastShow = new Date(System.currentTimeMillis() + 10 * 86400000L);
		assertTrue(text(home, R.id.velnelor_event_details).endsWith(new SimpleDateFormat("d MMM yyyy").format(lastShow)));
		assertTrue(updateDialogs().isEmpty());

		ListView list = home.findViewById(R.id.velnelor_category_list);
		List<String> names = new ArrayList<>();
		// The loop starts after the header rows, which hold the carousel, so it collects category
		// names only.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			names.add(((Map<?, ?>) list.getItemAtPosition(i)).get("name").toString());
		assertEquals(List.of("Movies", "Tours", "Music", "Theatre", "Sport"), names);
		// Position 0 is the carousel's header row.
		list.performItemClick(null, 0, 0); // the carousel's row opens no category
		assertNull(shadowOf(home).getNextStartedActivity());
		list.performItemClick(null, list.getHeaderViewsCount() + 3, 0);
		Intent browse = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("category://4", browse.getDataString());
	}

	@Test
	public void featuredClickOpensEventOrQueueOnlyForTheSelectedItem() {
		FeaturedActivity home = still(openApp());
		int first = home.coverFlow.getSelectedItemPosition();
		// Clicking an item that is not selected starts nothing; the selected one opens its event.
		home.coverFlow.performItemClick(null, first + 1, 1);
		assertNull(shadowOf(home).getNextStartedActivity());
		home.coverFlow.performItemClick(null, first, 0);
		assertEquals("event_detail://1001", shadowOf(home).getNextStartedActivity().getDataString());

		// The item two places on is the queue item, and it opens the queue page once it is
		// selected.
		home.coverFlow.setSelection(first + 2);
		home.coverFlow.performItemClick(null, first + 2, 2);
		Intent queue = shadowOf(home).getNextStartedActivity();
		assertEquals(HighLoadEventActivity.class.getName(), queue.getComponent().getClassName());
		HighLoadEventActivity page = start(queue);
		WebView web = page.findViewById(R.id.highload_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/queue"));
		// Robolectric does not fire page callbacks, so finishing is signalled by hand, and the
		// screen then loads its stylesheet script.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/queue.css"));
	}

	@Test
	public void newerVersionForThisOsIsOfferedOnceInItsInterval() {
		// Three entries, for OS levels 1, 21 and 99. The test expects 2.1.0, so the choice depends
		// on the OS level the test runs at.
		FeaturedJson.override = Map.of("version", Map.of("android", List.of(
				Map.of("os_version", "1", "app_version", "2.0.0"),
				Map.of("os_version", "21", "app_version", "2.1.0"),
				Map.of("os_version", "99", "app_version", "9.0.0"))));
		FeaturedActivity home = still(openApp());
		List<AlertDialog> offers = updateDialogs();
		assertEquals(1, offers.size());
		assertEquals("Version 2.1.0 is now available", shadowOf(offers.get(0)).getMessage().toString());
		offers.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the offer opens the app's store page.
		assertEquals("market://details?id=com.velnelor.android", nextStarted(home).getDataString());

		// Home opened a second time shows no new offer, so the offer appears only once in its
		// interval.
		still(start(new Intent(home, FeaturedActivity.class)));
		assertEquals(1, updateDialogs().size());
	}

	/** Home shown with no featured events and no categories, as in a process the system restarted at this screen. */
	@Test
	public void noEventsAtAllTellsTheUser() {
		FeaturedActivity home = still(openApp());
		// Clearing the data held statically stands for a process the system restarted at this
		// screen.
		DataHolderV2.featuredEvents = null;
		DataHolderV2.products = new ArrayList<>();
		start(new Intent(home, FeaturedActivity.class));
		assertEquals(home.getString(R.string.main_no_events), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationFixSetsTheCatalogueRegionThatBrowseSelects() {
		FeaturedActivity home = still(openApp());
		// Gauteng is the region before any location fix.
		assertEquals("Gauteng", FeaturedActivity.region);
		Location capeTown = new Location(LocationManager.NETWORK_PROVIDER);
		capeTown.setLatitude(-33.92);
		capeTown.setLongitude(18.42);
		capeTown.setTime(System.currentTimeMillis());
		// A network fix in Cape Town changes the region asynchronously, so the test waits for it.
		shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(capeTown);
		waitUntil(() -> "Western Cape".equals(FeaturedActivity.region));

		ListView list = home.findViewById(R.id.velnelor_category_list);
		list.performItemClick(null, list.getHeaderViewsCount() + 3, 0);
		BrowseActivity browse = start(shadowOf(home).getNextStartedActivity());
		ListView rows = browse.findViewById(R.id.category_list);
		// Browse shows the region chosen from the fix in its first row.
		assertEquals("Region: Western Cape", ((Map<?, ?>) rows.getItemAtPosition(0)).get("name"));
		browse.findViewById(R.id.category_btn_search).performClick();
		// Search receives "20" as the Western Cape region id.
		assertEquals("20", shadowOf(browse).getNextStartedActivity().getStringExtra("region_id"));
	}
}
