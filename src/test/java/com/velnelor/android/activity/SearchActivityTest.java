/*
 * Checks the search screen for category searches, for text searches with a product filter, and for
 * the intents it refuses or passes on. The results helper waits for either the list or the
 * no-results view, then turns each row's title and venue into one string; the quick search box
 * test reuses it. Filters are the buttons in the panel: the one for the current product is
 * disabled, and tapping another runs the search again.
 */
package com.velnelor.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.stubs.ReplacementServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AppTestCase {

	/** Waits for the search to answer; returns the titles listed, or null when "no results" shows. */
	static List<String> results(SearchActivity search) {
		// The wait ends as soon as either view has content, so after a filter change a caller must
		// first wait for the new row count, or this reads the old rows.
		ListView list = search.findViewById(android.R.id.list);
		View none = search.findViewById(R.id.search_no_results);
		waitUntil(() -> none.getVisibility() == View.VISIBLE || (list.getAdapter() != null && !list.getAdapter().isEmpty()));
		if (none.getVisibility() == View.VISIBLE)
			return null;
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((Map<?, ?>) list.getItemAtPosition(i)).get("title") + " @ " + ((Map<?, ?>) list.getItemAtPosition(i)).get("venue"));
		return titles;
	}

	@Test
	public void categorySearchListsTheResultsAndAClickOpensTheEvent() {
		BrowseActivity browse = BrowseActivityTest.browse("4");
		browse.findViewById(R.id.category_btn_search).performClick();
		SearchActivity search = start(shadowOf(browse).getNextStartedActivity());
		assertEquals(List.of("The Comedy Roadshow @ Jacaranda Theatre", "Hamlet Under the Stars @ Jacaranda Theatre"), results(search));
		// A category search hides the whole filter panel.
		assertEquals(View.GONE, search.findViewById(R.id.search_buttons_panel_container).getVisibility());
		ListView list = search.findViewById(android.R.id.list);
		list.performItemClick(null, 1, 1);
		Intent event = shadowOf(search).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("event_detail://1003", event.getDataString());
	}

	@Test
	public void noResultsTooShortTextAndOtherActionsAreReported() {
		// Each search starts from a copy of this base intent, whose context is the splash screen
		// after the licence is accepted.
		Intent home = new Intent(openAndAcceptLicence(), SearchActivity.class);
		SearchActivity sport = start(new Intent(home).setAction(Intent.ACTION_SEARCH)
				.setData(Uri.parse("category://5")).putExtra("region_id", "20"));
		// Null means the no-results view is shown.
		assertNull(results(sport));

		SearchActivity cafe = start(new Intent(home).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "café"));
		assertEquals(List.of("Old Town Café Walk @ Harbour Playhouse"), results(cafe));
		ReplacementServer.unavailable = true;
		SearchActivity down = start(new Intent(home).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "jazz"));
		// A server failure shows the status as a toast and does not show the no-results view, so
		// the two cases stay apart.
		waitUntil(() -> "503: Service Unavailable".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(View.VISIBLE, down.findViewById(R.id.search_no_results).getVisibility());
		ReplacementServer.unavailable = false;

		// Two characters is too short: the screen shows a toast and finishes.
		SearchActivity shortText = start(new Intent(home).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ab"));
		assertEquals("Search text too short", ShadowToast.getTextOfLatestToast());
		assertTrue(shortText.isFinishing());

		SearchActivity other = start(new Intent(home).setAction(Intent.ACTION_MAIN));
		assertEquals("Search unsupported action: " + Intent.ACTION_MAIN, ShadowToast.getTextOfLatestToast());
		assertTrue(other.isFinishing());

		// A view intent is passed on to the event screen with the same data.
		SearchActivity view = start(new Intent(home).setAction(Intent.ACTION_VIEW).setData(Uri.parse("event_detail://1001")));
		Intent event = shadowOf(view).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("event_detail://1001", event.getDataString());
	}

	@Test
	public void textSearchKeepsTheChosenProductAndSwitchingItSearchesAgain() {
		Intent intent = new Intent(FeaturedActivityTest.still(openApp()), SearchActivity.class).setAction(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "the").putExtra(SearchActivity.INTENT_EXTRA_PRODUCTID, "3");
		SearchActivity search = start(intent);
		assertEquals(List.of("Jazz on the Lawn @ Jacaranda Theatre", "Coastal Sounds Festival @ Bay Arena"), results(search));
		LinearLayout filters = search.findViewById(R.id.search_buttons_panel);
		List<String> enabled = new ArrayList<>();
		for (int i = 0; i < filters.getChildCount(); i++)
			enabled.add(((Button) filters.getChildAt(i)).getText() + (filters.getChildAt(i).isEnabled() ? "" : "*"));
		// A star marks a disabled button; with product "3" Music is the disabled one, so it is the
		// current filter.
		assertEquals(List.of("All", "Music*", "Theatre", "Sport"), enabled);

		filters.getChildAt(3).performClick();
		// Waiting for the new row count first keeps results from returning the rows of the
		// previous filter.
		waitUntil(() -> ((ListView) search.findViewById(android.R.id.list)).getCount() == 1);
		assertEquals(List.of("Derby Day Rugby @ Highveld Stadium"), results(search));
		filters.getChildAt(0).performClick();
		waitUntil(() -> ((ListView) search.findViewById(android.R.id.list)).getCount() > 2);
		assertFalse(filters.getChildAt(0).isEnabled());

		// a filter that finds nothing leaves no row of the last one listed
		SearchActivity harbour = start(new Intent(intent).putExtra(SearchManager.QUERY, "harbour").putExtra(SearchActivity.INTENT_EXTRA_PRODUCTID, "4"));
		assertEquals(List.of("The Comedy Roadshow @ Harbour Playhouse"), results(harbour));
		((LinearLayout) harbour.findViewById(R.id.search_buttons_panel)).getChildAt(3).performClick();
		waitUntil(() -> harbour.findViewById(R.id.search_no_results).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) harbour.findViewById(android.R.id.list)).getCount());
	}
}
