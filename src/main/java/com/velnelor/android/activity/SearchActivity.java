/*
 * Shows search results in a list and chooses its work from the intent that started it.
 * ACTION_SEARCH runs either a category browse, when the data URI scheme is "category", or a text
 * search of at least three characters, each through an asynchronous SearchTask. ACTION_VIEW is
 * forwarded to EventDetailActivity. A SearchProductFilter panel lets the user change category: its
 * callback writes the choice back into this activity's intent and calls doSearch again. A static
 * flag, reset in onCreate, limits the automatic search in onStart to the first start.
 */
package com.velnelor.android.activity;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnelor.android.R;
import com.velnelor.android.tasks.SearchTask;
import com.velnelor.android.util.Generic;
import com.velnelor.android.util.SearchProductFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * List activity for displaying the results of a search.<br> 
 * <ul>
 *  <li>Handles text and category searches using the SearchProductFilter class</li>
 *  <li>This activity will redirect all view action intents received for individual events</li>
 * </ul>
 */
public class SearchActivity extends ListActivity {

	/**
	 * Category filter; its callback runs a new search when the user picks another category.
	 */
	private SearchProductFilter spf;
	/**
	 * Current query, re-read from the intent on every doSearch.
	 */
	private String query = null;
	
	/**
	 * Data URI scheme that marks a category browse; the URI host names the product.
	 */
	public static final String SCHEME_CATEGORY = "category";
	public static final String INTENT_EXTRA_REGIONID = "region_id";
	public static final String INTENT_EXTRA_START_DATE = "start_date";
	public static final String INTENT_EXTRA_END_DATE = "end_date";
	public static final String INTENT_EXTRA_PRODUCTID = "product_id";
	/**
	 * Product id meaning "no category", which QuickSearchBox leaves out of its intent.
	 */
	public static final String PRODUCT_ID_ALL = "_all";
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		FeaturedActivity.setupTopButtons(this, null);

		// Ensure the correct search buttons are showing
		LinearLayout btnPanel = (LinearLayout) findViewById(R.id.search_buttons_panel);
		// Writing the new product id into the activity's own intent lets the rerun of doSearch
		// read the selection from the same place as the first search.
		spf = new SearchProductFilter(this, new Runnable() {public void run(){
				getIntent().putExtra(INTENT_EXTRA_PRODUCTID, spf.getProductId());
				doSearch();
			}
		});
		spf.setupFilterButtons(btnPanel);
		started = false;
	}
	
	// Reset in onCreate; ensures onStart runs the search only once
	private static boolean started = false;
	@Override protected void onStart() {
		super.onStart();
		// Without the flag, coming back from an event detail page would call onStart again and run
		// the search a second time.
		if(!started) {
			started = true;
			doSearch();
		}
	}
	
	void doSearch() {
		Intent intent = getIntent();
		query = intent.getStringExtra(SearchManager.QUERY);
		if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
			
			/**
			 * This is a search from search requested
			 * When search requested, this activity is started with a search manager intent 
			 */
			startSearch(intent);
		
		} else if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
			
			/**
			 * This is a search result
			 * Intent category = search results: This action is used when a user chooses a particular search result
			 */
			Intent i = new Intent(this, EventDetailActivity.class);
			// Selecting a single result passes its data URI to the detail page and closes this
			// list, so Back skips an empty results screen.
			i.setData(intent.getData());
			startActivity(i);
			finish();
			
		} else {
			// Any other action shows a toast naming the action and closes the activity.
			Toast.makeText(getApplicationContext(), "Search unsupported action: "+intent.getAction(), Toast.LENGTH_LONG).show();
			finish();
		}
	}
 
	
	private void startSearch(Intent intent) {

		LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.search_buttons_panel_container);
		// The filter panel shows by default and is hidden again below for category browses.
		buttonPanel.setVisibility(LinearLayout.VISIBLE);
		if(query != null && query.trim().length() > 0) 
			setTitle("Eventhub search results for \"" + query + '"');
		
		if(intent.getData() != null && SCHEME_CATEGORY.equalsIgnoreCase(intent.getData().getScheme())) {
			
			/**
			 * In this search we hide the category filters and we just search for that 
			 * category
			 */
			buttonPanel.setVisibility(LinearLayout.GONE);
			
			/*Additional search data and filters */
			String regionId = intent.getStringExtra(INTENT_EXTRA_REGIONID);
			// The URI host gives the default product, and an explicit product id extra overrides
			// it, for example one set by the filter callback.
			String prodId = intent.getData().getHost();
			if (intent.getStringExtra(INTENT_EXTRA_PRODUCTID) != null) prodId = intent.getStringExtra(INTENT_EXTRA_PRODUCTID);
			// A category browse accepts an empty query, unlike a text search, which needs at least
			// three characters.
			if (query == null) query = "";
			
			
			spf.setSelectedButton(prodId);
			
			
			// The start date is in milliseconds; an absent extra reads as 0, which means no date
			// filter.
			Long startDate = intent.getLongExtra(INTENT_EXTRA_START_DATE, 0);
			Date date = null;
			if (startDate > 0) {
				date = new Date(startDate);
			}
			// The product id is read back from the filter after setSelectedButton, so the search
			// uses the filter's value.
			new SearchTask(this, query, spf.getProductId(), regionId, date, new SearchTask.OnSearchListener() {
				public void onComplete(ArrayList<HashMap<String,String>> results) {
					displayResults(results);
				}

				@Override
				public void onError(String msg) {
					Generic.makeToast(SearchActivity.this, msg);
				}
			} ).execute();			
					
		} else if (query == null || query.length() < 3) {
			Toast.makeText(getApplicationContext(), "Search text too short", Toast.LENGTH_LONG).show();
			finish();
		} else {
					
			/**
			 * Text search, filtered by the selected product category. 
			 */
			String prodId = intent.getStringExtra(INTENT_EXTRA_PRODUCTID);
			spf.setSelectedButton(prodId);
			// A text search passes no region and no date.
			new SearchTask(this, query, spf.getProductId(), null, null, new SearchTask.OnSearchListener() {
				public void onComplete(ArrayList<HashMap<String,String>> results) {
					displayResults(results);
				}

				@Override
				public void onError(String msg) {
					Generic.makeToast(SearchActivity.this, msg);
				}
			} ).execute();			
		}
		
	}
	
	/**
	 * Populates the list with the list of search results, unless an empty 
	 * or null list is given, when the no search results view is displayed
	 * @param data the search results to display
	 */
	private void displayResults(ArrayList<HashMap<String,String>> data) {
		View noResults = findViewById(R.id.search_no_results);
		// Hidden first so the empty-state view from an earlier search does not stay over new
		// results; the null adapter clears the old rows.
		noResults.setVisibility(View.GONE);
		if (data == null || data.size() == 0) {
			noResults.setVisibility(View.VISIBLE);
			getListView().setAdapter(null);
		} else {
			// Non-empty results are bound to the activity's android.R.id.list through
			// EventDetailActivity.setupEventList.
			EventDetailActivity.setupEventList(this, android.R.id.list, data, null, null, false);
		}
	}

	@Override public boolean onSearchRequested() {
		// The search key is handled by BaseVelnelorActivity.doSearch, and its return value is
		// reported as the result.
		return BaseVelnelorActivity.doSearch(this);
	}
}
