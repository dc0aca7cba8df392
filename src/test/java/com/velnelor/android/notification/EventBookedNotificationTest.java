/*
 * Checks the booking reminders. Event 1001 is opened and the view that star(a, 0) returns is
 * clicked, then a boot broadcast has alarms scheduled for EventBookedNotification. Firing the
 * later alarm posts a notification, and tapping it opens the event again. The helpers for reading
 * alarms, firing them and tapping notifications come from the favourites notification test.
 */
package com.velnelor.android.notification;

import static com.velnelor.android.activity.EventDetailActivityTest.openEvent;
import static com.velnelor.android.activity.EventDetailActivityTest.star;
import static com.velnelor.android.activity.EventDetailActivityTest.text;
import static com.velnelor.android.activity.EventDetailActivityTest.waitShown;
import static com.velnelor.android.notification.FavouritesNotificationTest.HOUR;
import static com.velnelor.android.notification.FavouritesNotificationTest.alarms;
import static com.velnelor.android.notification.FavouritesNotificationTest.at;
import static com.velnelor.android.notification.FavouritesNotificationTest.fire;
import static com.velnelor.android.notification.FavouritesNotificationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.activity.EventDetailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class EventBookedNotificationTest extends AppTestCase {

	@Test
	public void bootSetsRemindersWhoseNotificationOpensTheEventAtItsVenue() throws Exception {
		EventDetailActivity a = openEvent("1001", null);
		waitShown(a);
		star(a, 0).performClick();
		// Idling the main looper lets the boot receiver run before the alarms are read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// a week before is past already: two days and three hours before
		List<ScheduledAlarm> alarms = alarms(EventBookedNotification.class);
		assertEquals(2, alarms.size());
		// The alarms fall 48 hours and 3 hours before the same start time, and the earlier one
		// comes first in the list.
		assertEquals(at(3, 19, 30) - 48 * HOUR, alarms.get(0).triggerAtTime);
		assertEquals(at(3, 19, 30) - 3 * HOUR, alarms.get(1).triggerAtTime);

		// The later alarm is the three-hour one, so its notification says the event starts in
		// three hours.
		Notification n = fire(alarms.get(1));
		assertEquals("Velnelor: Jazz on the Lawn", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Starts in three hours at Jacaranda Theatre", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = tap(n);
		assertEquals("event_detail://1001?701", open.getDataString());
		// The tapped intent's data carries the event id, and opening it shows that event's title
		// and venue.
		EventDetailActivity b = start(open);
		waitShown(b);
		assertEquals("Jazz on the Lawn", text(b, R.id.event_detail_title));
		assertEquals("Jacaranda Theatre", text(b, R.id.event_detail_venue));
	}
}
