/*
 * Checks the navigation the screens share: the five top buttons, the search key, and a new session
 * after the cart timer has ended the old one. clickTopButtons pairs BUTTONS and SCREENS by index,
 * so both arrays must keep the same order.
 */
package com.velnelor.android.activity;

import static com.velnelor.android.activity.FeaturedActivityTest.still;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.CartTimer;
import com.velnelor.android.R;
import com.velnelor.android.util.DataHolderV2;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BaseVelnelorActivityTest extends AppTestCase {
	private static final int[] BUTTONS = {R.id.velnelor_btn_home, R.id.velnelor_btn_search,
			R.id.velnelor_btn_favourite, R.id.velnelor_btn_cart, R.id.velnelor_btn_info};
	private static final Class<?>[] SCREENS = {FeaturedActivity.class, QuickSearchBox.class,
			FavouritesActivity.class, CartActivity.class, InfoActivity.class};

	/** Clicks each top button of the screen; returns the Intents they started, by button. */
	private static Intent[] clickTopButtons(Activity screen) {
		Intent[] started = new Intent[BUTTONS.length];
		for (int i = 0; i < BUTTONS.length; i++) {
			screen.findViewById(BUTTONS[i]).performClick();
			started[i] = shadowOf(screen).getNextStartedActivity();
			// A screen's own button must start nothing. Every other button must start the screen
			// at the same index, and any failure names the screen.
			if (SCREENS[i].isInstance(screen))
				assertNull(screen.getClass().getSimpleName(), started[i]);
			else
				assertEquals(screen.getClass().getSimpleName(), SCREENS[i].getName(), started[i].getComponent().getClassName());
		}
		return started;
	}

	@Test
	public void topButtonsOpenTheMainScreensFromEveryScreenThatHasThem() {
		FeaturedActivity home = still(openApp());
		Intent[] fromHome = clickTopButtons(home);
		Activity info = null;
		// Index 2 and up covers favourites, cart and info. Each must send home with
		// FLAG_ACTIVITY_CLEAR_TOP, and the loop leaves info holding InfoActivity.
		for (int i = 2; i < BUTTONS.length; i++) {
			Activity screen = start(fromHome[i]);
			Intent back = clickTopButtons(screen)[0];
			assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			info = screen;
		}
		((ListView) info.findViewById(R.id.news_list_view)).performItemClick(null, 0, 0);
		Activity login = start(shadowOf(info).getNextStartedActivity());
		clickTopButtons(login);
		login.findViewById(R.id.login_button_register).performClick();
		clickTopButtons(start(shadowOf(login).getNextStartedActivity()));

		EventDetailActivity.processEvent(home, "1001", null);
		clickTopButtons(start(shadowOf(home).getNextStartedActivity()));
		assertTrue(home.onSearchRequested());
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(QuickSearchBox.class.getName(), search.getComponent().getClassName());
	}

	@Test
	public void aScreenFindingTheSessionGoneAfterCartTimeOutStartsANewOne() {
		FeaturedActivity home = still(openApp());
		String old = DataHolderV2.sessionId;
		FeaturedActivity.cartTimer = new CartTimer(home);
		FeaturedActivity.cartTimer.start();
		// Advancing the main looper's clock by the timeout runs the timer's delayed work without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(CartActivity.CART_TIMEOUT_MINS));
		assertEquals("Your cart has timed out. Please add items again.", ShadowToast.getTextOfLatestToast());
		assertEquals("", DataHolderV2.sessionId);
		// Emptied so the three regions checked below must be loaded again after the new session
		// starts.
		DataHolderV2.regions.clear();

		home.findViewById(R.id.velnelor_btn_info).performClick();
		start(shadowOf(home).getNextStartedActivity());
		// The new session is started in the background, so the test waits for sessionId to be set
		// again.
		waitUntil(() -> !DataHolderV2.sessionId.isEmpty());
		assertNotEquals(old, DataHolderV2.sessionId);
		assertEquals(3, DataHolderV2.regions.size());
	}
}
