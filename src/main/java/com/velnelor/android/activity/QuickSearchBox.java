/*
 * Provides a small search box. Its text goes, together with the category picked in a
 * SearchProductFilter button panel, into an ACTION_SEARCH intent for SearchActivity. A search can
 * be started by the keyboard's editor action or by the search icon. Both paths go through
 * doSearch, which also finishes this activity. A voice-recognition path fills the box from the
 * first spoken match through onActivityResult, but the voice button is hidden.
 */
package com.velnelor.android.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelor.android.R;
import com.velnelor.android.util.SearchProductFilter;

import java.util.ArrayList;

/**
 * Dialog activity for initiating a quick search, based on the R.layout.quick_search_box layout<br>
 * Uses the SearchProductFilter class to control the search category <br>
 * 
 */
public class QuickSearchBox extends Activity {

	/**
	 * Holds the selected category; it is built without a change callback, so the selection is only
	 * read when doSearch runs.
	 */
	private SearchProductFilter spf;
	/**
	 * Tags the speech request so onActivityResult can tell its result apart from other results.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_search_box);

		spf = new SearchProductFilter(this, null);

		// Set up search on enter/done key press
		TextView t = (TextView) findViewById(R.id.qsb_text);
		t.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Soft-keyboard actions arrive with a null event, while a hardware Enter arrives
				// as a down event and then an up event; acting only on null or down starts one
				// search, not two. Returning true consumes the action.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) // not again on key up
					doSearch(v);
				return true;
			}
		});

		// Ensure the correct search buttons are showing
		LinearLayout btnPanel = (LinearLayout) findViewById(R.id.search_buttons_panel);
		spf.setupFilterButtons(btnPanel);

		// Set up the search icon button
		ImageView bSearch = (ImageView) findViewById(R.id.qsb_btn_search);
		bSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView t = (TextView) findViewById(R.id.qsb_text);
				doSearch(t);
			}
		});

		// The voice icon button is always hidden
		ImageView bVoice = (ImageView) findViewById(R.id.qsb_btn_voice);
		PackageManager pm = getPackageManager();
		pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		bVoice.setVisibility(View.GONE);
	}

	/**
	 * Starts the search activity with the text in the given
	 * TextView, with the proper search flags set
	 * @param t the search text
	 */
	private void doSearch(TextView t) {

		Intent i = new Intent(this, SearchActivity.class);
		i.setAction(Intent.ACTION_SEARCH);

		String productId = spf.getProductId();
		// Null or PRODUCT_ID_ALL means no category, so no product id extra is sent for an
		// unfiltered search.
		if (productId != null && !productId.equals(SearchActivity.PRODUCT_ID_ALL)) {
			i.putExtra(SearchActivity.INTENT_EXTRA_PRODUCTID, productId);
		}
		i.putExtra(SearchManager.QUERY, t.getText().toString());
		startActivity(i);
		// The box closes once the search starts, so Back from the results does not return to it.
		finish();
	}

	/**
	 * Starts the voice recognition activity with a suitable prompt
	 */
	private void startVoiceRecognitionActivity() {
		// Requests web-search style recognition with a spoken prompt; the result comes back to
		// onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Speak the name of an event to search for");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	/**
	 * Manages the feedback from the voice recognition activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handle the voice recognition response. Populate the search box if a
		// result is available.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			TextView search = (TextView) findViewById(R.id.qsb_text);
			// Only the first match is used, and it only fills the box; the user still has to
			// submit the search.
			search.setText(matches.get(0));
		}
		// Results for other request codes, or results that were cancelled, go to the superclass
		// untouched.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
