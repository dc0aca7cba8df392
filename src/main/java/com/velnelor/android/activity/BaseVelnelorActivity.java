/*
 * Subclasses inherit onResume, which starts a RestartSessionTask whenever DataHolderV2.sessionId
 * is null or empty, and the search key, which opens QuickSearchBox through doSearch. The static
 * helpers take any Activity, so screens that do not extend this class can still wire the top
 * buttons and search.
 */
package com.velnelor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velnelor.android.R;
import com.velnelor.android.tasks.RestartSessionTask;
import com.velnelor.android.util.DataHolderV2;

/**
 * Base of most screens: the top buttons that lead to the main screens, the search key, and a new
 * session when the old one is gone (CartActivity clears it when the cart times out).
 */
public class BaseVelnelorActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so whatever screen comes up after a cart timeout starts a new
		// session.
		if (DataHolderV2.sessionId == null || DataHolderV2.sessionId.length() == 0) {
			new RestartSessionTask(this, new RestartSessionTask.OnSessionListener() {
				// The completion callback is empty, so this screen does not redraw when the
				// session is back.
				public void onCompleted() {}
			}).execute();
		}
	}

	@Override
	public boolean onSearchRequested() {
		return doSearch(this);
	}

	/**
	 * Wires the top buttons found in header, or in the activity's own layout when header is null.
	 * A button the layout lacks is skipped; a button for the screen already showing does nothing.
	 */
	public static void setupTopButtons(final Activity activity, View header) {
		// buttons and screens pair by index, so the third button opens the third screen; the two
		// arrays must keep the same length and order.
		int[] buttons = {R.id.velnelor_btn_home, R.id.velnelor_btn_search, R.id.velnelor_btn_favourite,
				R.id.velnelor_btn_cart, R.id.velnelor_btn_info};
		Class<?>[] screens = {FeaturedActivity.class, QuickSearchBox.class, FavouritesActivity.class,
				CartActivity.class, InfoActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			View button = (header != null) ? header.findViewById(buttons[i]) : activity.findViewById(buttons[i]);
			if (button == null) {
				continue;
			}
			final Class<?> screen = screens[i];
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isInstance also holds for subclasses, so a screen extending one of these
					// classes counts as already showing it.
					if (!screen.isInstance(activity)) {
						Intent intent = new Intent(activity, screen);
						// Home goes back to the screen at the bottom of the stack
						if (screen == FeaturedActivity.class) {
							// CLEAR_TOP closes every screen above an existing FeaturedActivity,
							// and SINGLE_TOP hands that screen the intent instead of making a new
							// one. With no FeaturedActivity in the stack, a new one is started.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						}
						activity.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Opens the quick search box; returns true, the search having been started.
	 */
	public static boolean doSearch(Activity activity) {
		activity.startActivity(new Intent(activity, QuickSearchBox.class));
		return true;
	}
}
