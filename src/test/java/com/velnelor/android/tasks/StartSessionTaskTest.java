/*
 * Runs the splash screen's session start and checks what it leaves in DataHolderV2: regions,
 * products and featured events in the listed order, followed by the move to FeaturedActivity. A
 * second test sets FeaturedJson.override so the featured feed reports update_required. In that
 * case the splash must stay open on the critical-update screen, whose button opens the app's store
 * page. The @After hook resets the override so that later tests get the plain feed.
 */
package com.velnelor.android.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.activity.FeaturedActivity;
import com.velnelor.android.activity.SplashActivity;
import com.velnelor.android.model.Product;
import com.velnelor.android.model.Region;
import com.velnelor.android.pojo.FeaturedEventsPOJO;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.stubs.FeaturedJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class StartSessionTaskTest extends AppTestCase {

	@After
	public void plainFeed() {
		// override is static, so leaving it set would carry the update flag into every later test.
		FeaturedJson.override = null;
	}

	@Test
	public void sessionBringsRegionsProductsAndFeaturedEventsThenHome() {
		SplashActivity splash = openAndAcceptLicence();
		assertEquals(FeaturedActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		List<String> names = new ArrayList<>();
		// Ids and names from all three sources go into one list, so a single assertion checks both
		// their content and their order.
		for (Region r : DataHolderV2.regions)
			names.add(r.getId() + " " + r.getName());
		for (Product p : DataHolderV2.products)
			names.add(p.getId() + " " + p.getName());
		for (FeaturedEventsPOJO.Featured f : DataHolderV2.featuredEvents.getFeatured())
			names.add(f.getClickID() + " " + f.getTitle());
		assertEquals(List.of("10 Gauteng", "20 Western Cape", "30 KwaZulu-Natal", "1 Movies", "2 Tours", "3 Music",
				"4 Theatre", "5 Sport", "6 Vouchers", "1001 Jazz on the Lawn", "1002 The Comedy Roadshow",
				"1004 Derby Day Rugby - ticket queue", "1005 Midnight Movie Marathon"), names);
		assertFalse(DataHolderV2.featuredEvents.isUpdate_required());
	}

	@Test
	public void updateRequiredShowsTheCriticalUpdateScreenWhoseButtonOpensTheStore() {
		FeaturedJson.override = Map.of("update_required", true);
		SplashActivity splash = openAndAcceptLicence();
		// waitUntil lets the session task finish, because the button only exists once the update
		// screen is shown.
		waitUntil(() -> splash.findViewById(R.id.google_play_button) != null);
		// Having no next activity and not finishing means the splash stayed on screen instead of
		// going home.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		splash.findViewById(R.id.google_play_button).performClick();
		// The market: URI must name the app's own package.
		assertEquals("market://details?id=com.velnelor.android", shadowOf(splash).getNextStartedActivity().getDataString());
	}
}
