/*
 * Starts NotificationService directly with an event name and a start time. It then checks the
 * ongoing reminder the service posts: its title, text and ticker, its ongoing flag, and that its
 * tap opens the favourites screen.
 */
package com.velnelor.android.notification;

import static com.velnelor.android.notification.FavouritesNotificationTest.app;
import static com.velnelor.android.notification.FavouritesNotificationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.activity.FavouritesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationServiceTest extends AppTestCase {

	@Test
	public void startedWithAnEventPostsItsOngoingReminder() {
		openAndAcceptLicence();
		// The extras are the only input the service gets: the event name under "EventName" and an
		// epoch-millisecond start under "time".
		Intent start = new Intent(app(), NotificationService.class)
				.putExtra("EventName", "Jazz on the Lawn")
				.putExtra("time", System.currentTimeMillis() + 3 * 24 * FavouritesNotificationTest.HOUR);
		Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);

		// The notification is found by using R.string.notify_send as its notification id.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.notify_send);
		assertEquals("Velnelor", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Jazz on the Lawn", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Velnelor: \"Jazz on the Lawn\" starts in 1 week", n.tickerText.toString());
		// FLAG_ONGOING_EVENT is one bit among the flags, so it is masked out rather than compared.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(FavouritesActivity.class.getName(), tap(n).getComponent().getClassName());
	}
}
