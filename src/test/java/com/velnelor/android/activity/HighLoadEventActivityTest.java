/*
 * Tests the queue page for high-load events. It is opened from home's dummy featured item through
 * Generic.loadHighloadEvent. The page loads the item's URL with JavaScript on, and when it
 * finishes it injects the item's Android stylesheet by a javascript: URL. Back asks before the
 * queue is left.
 */
package com.velnelor.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.pojo.FeaturedEventsPOJO;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.android.util.Generic;

import org.junit.Test;
import org.robolectric.shadows.*;

public class HighLoadEventActivityTest extends AppTestCase {

	/**
	 * Set by openQueue and compared against by the tests. If several featured items are dummies,
	 * the last one wins, and it stays null if there are none.
	 */
	private FeaturedEventsPOJO.Featured.FeaturedEvent queue;

	/** Home opens the featured queue item (the dummy one) as its carousel does. */
	private HighLoadEventActivity openQueue() {
		FeaturedActivity home = openApp();
		for (FeaturedEventsPOJO.Featured f : DataHolderV2.featuredEvents.getFeatured())
			if (f.isDummy())
				queue = f.getFeatured_event();
		Generic.loadHighloadEvent(home, queue);
		// Pausing home stops its carousel, as the system would when the queue covers it.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		return start(nextStarted(home));
	}

	@Test
	public void queuePageLoadsAndGetsTheAndroidStylesheet() {
		HighLoadEventActivity highLoad = openQueue();
		WebView page = highLoad.findViewById(R.id.highload_view);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(queue.getUrl(), url);
		assertTrue(page.getSettings().getJavaScriptEnabled());

		// Robolectric does not call the WebViewClient itself, so the test invokes onPageFinished.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		String script = shadowOf(page).getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:"));
		// The script sets the stylesheet link's href to the item's Android stylesheet.
		assertTrue(script.contains("ss.href = \"" + queue.getStyles().getAndroid() + "\";"));
	}

	@Test
	public void backAsksBeforeLeavingTheQueue() {
		HighLoadEventActivity highLoad = openQueue();
		highLoad.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave Queue", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs any queued work, so a finish the negative button caused would have shown by
		// now.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(highLoad.isFinishing());

		highLoad.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(highLoad.isFinishing());
	}
}
