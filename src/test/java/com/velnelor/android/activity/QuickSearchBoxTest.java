/*
 * Drives the quick search box that the featured screen's search button opens, and checks the
 * search intent it sends. Pressing the keyboard's search action sends the text with no product,
 * which the search screen treats as all products. Tapping a filter and then the search icon sends
 * the text along with that filter's product id.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.FeaturedActivityTest.still;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;

import java.util.List;

import org.junit.Test;

public class QuickSearchBoxTest extends AppTestCase {

	/**
	 * Starts the featured screen, taps its search button and brings up the activity that tap
	 * launched, which is expected to be the quick search box.
	 */
	private static QuickSearchBox open() {
		FeaturedActivity home = still(openApp());
		home.findViewById(R.id.velnelor_btn_search).performClick();
		return start(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void enterSearchesTheTextInAllProducts() {
		QuickSearchBox box = open();
		TextView text = box.findViewById(R.id.qsb_text);
		text.setText("jazz");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(box.isFinishing());
		Intent intent = shadowOf(box).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		assertEquals("jazz", intent.getStringExtra(SearchManager.QUERY));
		assertFalse(intent.hasExtra(SearchActivity.INTENT_EXTRA_PRODUCTID));
		SearchActivity search = start(intent);
		assertEquals(List.of("Jazz on the Lawn @ Jacaranda Theatre"), SearchActivityTest.results(search));
		// The first filter is disabled because it is the current one, and with no product extra
		// the current one is the all-products filter.
		assertFalse(((LinearLayout) search.findViewById(R.id.search_buttons_panel)).getChildAt(0).isEnabled());
	}

	@Test
	public void searchIconSendsTheChosenProduct() {
		QuickSearchBox box = open();
		LinearLayout filters = box.findViewById(R.id.search_buttons_panel);
		assertEquals(4, filters.getChildCount());
		// The third of the four filters is the one asserted below to send product id "4".
		filters.getChildAt(2).performClick();
		((TextView) box.findViewById(R.id.qsb_text)).setText("the");
		box.findViewById(R.id.qsb_btn_search).performClick();
		Intent intent = shadowOf(box).getNextStartedActivity();
		assertEquals("the", intent.getStringExtra(SearchManager.QUERY));
		assertEquals("4", intent.getStringExtra(SearchActivity.INTENT_EXTRA_PRODUCTID));
	}
}
