/*
 * Drives the browse screen, which picks a region and a date for a category and then starts a
 * search. The browse helper opens a category from the home list, and choose taps a row and an item
 * in the dialog that row opens. The tests then check the row labels, the search Intent's data and
 * extras, and the region saved in Settings. The screen's remembered choices are static fields, so
 * they are reset before every test.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.FeaturedActivityTest.still;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.ListView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.Settings;
import com.velnelor.android.dialog.DateSelectorActivityDialog;
import com.velnelor.android.util.DataHolderV2;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseActivityTest extends AppTestCase {

	/** A new process starts with no region or date remembered from an earlier search. */
	@Before
	public void freshChoices() throws Exception {
		// These static fields outlive an activity and a test in the same JVM, so a search from one
		// test would otherwise preset the rows of the next.
		for (String name : new String[] {"startDate", "endDate", "lastDate", "lastRegion"}) {
			java.lang.reflect.Field f = BrowseActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			// The lastDate field gets 0, lastRegion gets -1, and startDate and endDate get null.
			f.set(null, name.startsWith("last") ? (Object) (name.equals("lastDate") ? 0 : -1) : null);
		}
	}

	/** Opens the app and the home screen's category with that id. */
	static BrowseActivity browse(String categoryId) {
		FeaturedActivity home = still(openApp());
		ListView list = home.findViewById(R.id.velnelor_category_list);
		// The loop starts after the header views, because only the rows past them are maps with an
		// "id" key; every row whose id matches is clicked.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			if (categoryId.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("id")))
				list.performItemClick(null, i, i);
		// The click has the home screen start the browse screen, and the helper launches the
		// Intent that home recorded.
		return start(shadowOf(home).getNextStartedActivity());
	}

	private static String row(Activity browse, int position) {
		// Each row of the list is a map whose "name" entry is the label shown, such as "Region:
		// Gauteng".
		return (String) ((Map<?, ?>) ((ListView) browse.findViewById(R.id.category_list)).getItemAtPosition(position)).get("name");
	}

	/** Clicks the row and, in the dialog it opens, the item; returns the dialog's items. */
	private static List<CharSequence> choose(Activity browse, int position, int item) {
		ListView rows = browse.findViewById(R.id.category_list);
		rows.performItemClick(null, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The items are read before the click, so the list returned is what the dialog offered.
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(item);
		return items;
	}

	private static String day(long millis) {
		// The pattern uses the default time zone and includes seconds, so a start at local
		// midnight reads "yyyy-MM-dd 00:00:00".
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	@Test
	public void regionAndSpecificDateGoToTheSearchAndTheRegionIsSaved() {
		BrowseActivity browse = browse("4");
		assertEquals("Region: Gauteng", row(browse, 0));
		assertEquals("Date: All upcoming", row(browse, 1));
		// Item 2 is Western Cape because the region list starts with All.
		assertEquals(List.of("All", "Gauteng", "Western Cape", "KwaZulu-Natal"), choose(browse, 0, 2));
		assertEquals("Region: Western Cape", row(browse, 0));

		// Date item 3 opens the date picker activity instead of setting the row directly.
		choose(browse, 1, 3);
		Intent pick = shadowOf(browse).getNextStartedActivity();
		DateSelectorActivityDialog picker = start(pick);
		Calendar in8 = Calendar.getInstance();
		in8.add(Calendar.DAY_OF_MONTH, 8);
		((DatePicker) picker.findViewById(R.id.dob_selection)).updateDate(in8.get(Calendar.YEAR), in8.get(Calendar.MONTH), in8.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.save_dob).performClick();
		// Robolectric does not pass results between activities by itself, so the picker's result
		// is handed back here to update the date row.
		shadowOf(browse).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Date: " + new SimpleDateFormat("dd MMMM yyyy").format(in8.getTime()), row(browse, 1));

		// Search saves the region, finishes the browse screen and starts SearchActivity.
		browse.findViewById(R.id.category_btn_search).performClick();
		assertEquals("Western Cape", Settings.getSettings(browse).getRegion());
		assertTrue(browse.isFinishing());
		Intent search = shadowOf(browse).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		assertEquals("category://4", search.getDataString());
		assertEquals("20", search.getStringExtra("region_id"));
		// For a specific date, start_date is midnight at the start of the chosen day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(in8.getTime()) + " 00:00:00", day(search.getLongExtra("start_date", 0)));
		assertEquals(List.of("The Comedy Roadshow @ Harbour Playhouse"), SearchActivityTest.results(start(search)));
	}

	@Test
	public void todayTomorrowAndAllUpcomingAndAllRegions() {
		BrowseActivity browse = browse("5");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
		// Tomorrow is now plus 86,400,000 ms, which is one day, cut to the date and shown at
		// midnight.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)) + " 00:00:00";
		choose(browse, 1, 1);
		assertEquals("Date: Events today", row(browse, 1));
		// performSearch is called directly with the category id instead of going through the
		// button.
		browse.performSearch("5");
		assertEquals(today, day(shadowOf(browse).getNextStartedActivity().getLongExtra("start_date", 0)));
		choose(browse, 1, 2);
		browse.performSearch("5");
		assertEquals(tomorrow, day(shadowOf(browse).getNextStartedActivity().getLongExtra("start_date", 0)));
		// Item 0 in both dialogs goes back to All upcoming and the All region.
		choose(browse, 1, 0);
		choose(browse, 0, 0);
		assertEquals("Region: All", row(browse, 0));
		browse.findViewById(R.id.category_btn_search).performClick();
		Intent all = shadowOf(browse).getNextStartedActivity();
		// With both rows at their widest choice, the search carries neither extra.
		assertFalse(all.hasExtra("region_id"));
		assertFalse(all.hasExtra("start_date"));
		assertEquals("All", Settings.getSettings(browse).getRegion());
	}

	@Test
	public void categoriesOneAndTwoOfferOnlyAllAndAllUpcoming() {
		BrowseActivity first = browse("3");
		// Tomorrow is picked in category 3 and stays in the static fields. Categories 1 and 2 must
		// still show only All upcoming.
		choose(first, 1, 2);
		for (String id : new String[] {"1", "2"}) {
			// The Intent is built with the category data directly, not through the home list.
			Intent intent = new Intent(first, BrowseActivity.class).setData(Uri.parse("category://" + id));
			BrowseActivity browse = start(intent);
			assertEquals("Region: All", row(browse, 0));
			assertEquals("Date: All upcoming", row(browse, 1));
			assertEquals(List.of("All"), choose(browse, 0, 0));
			assertEquals(List.of("All upcoming"), choose(browse, 1, 0));
			browse.findViewById(R.id.category_btn_search).performClick();
			Intent search = shadowOf(browse).getNextStartedActivity();
			assertEquals("category://" + id, search.getDataString());
			assertFalse(search.hasExtra("region_id") || search.hasExtra("start_date"));
		}
	}

	@Test
	public void withoutACategoryTheProductsFollowTheRegionAndDateRows() {
		FeaturedActivity home = still(openApp());
		// An Intent with no category data makes the screen list products below the region and date
		// rows.
		BrowseActivity browse = start(new Intent(home, BrowseActivity.class));
		assertEquals("Region: Gauteng", row(browse, 0));
		// Row 2 is the first product, following the region row and the date row.
		assertEquals("Movies", row(browse, 2));
		assertEquals(List.of("All", "Gauteng", "Western Cape", "KwaZulu-Natal"), choose(browse, 0, 3));
		assertEquals("Region: KwaZulu-Natal", row(browse, 0));
		((ListView) browse.findViewById(R.id.category_list)).performItemClick(null, 2, 2);
		// Clicking a product searches its category with the region that was just chosen.
		Intent search = shadowOf(browse).getNextStartedActivity();
		assertEquals("category://1", search.getDataString());
		assertEquals("30", search.getStringExtra("region_id"));
		// no exclusions leave every product
		assertEquals(DataHolderV2.products, DataHolderV2.getProductsExcept(new String[0]));
	}
}
