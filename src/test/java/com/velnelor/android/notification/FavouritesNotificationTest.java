/*
 * Tests the favourite-reminder flow end to end under Robolectric. A star click on an event's
 * detail screen should schedule alarms aimed at the FavouritesNotification receiver, and firing
 * one should post a reminder whose tap opens the favourites list. The static helpers read and act
 * on the shadow AlarmManager and NotificationManager, and NotificationServiceTest reuses app, tap
 * and HOUR. Expected alarm times are local wall-clock times built by at, minus a fixed lead. The
 * second test also wipes the alarms to mimic a reboot and checks that both the boot broadcast and
 * the splash screen set them again, and that a second star click clears them.
 */
package com.velnelor.android.notification;

import static com.velnelor.android.activity.EventDetailActivityTest.openEvent;
import static com.velnelor.android.activity.EventDetailActivityTest.star;
import static com.velnelor.android.activity.EventDetailActivityTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.activity.EventDetailActivity;
import com.velnelor.android.activity.FavouritesActivity;
import com.velnelor.android.activity.SplashActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class FavouritesNotificationTest extends AppTestCase {
	/**
	 * Milliseconds in one hour: 72 * HOUR is the three-day lead the tests expect, and 336 * HOUR
	 * is the two-week one.
	 */
	static final long HOUR = 3600000L;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The alarms set for a receiver, soonest first. */
	public static List<ScheduledAlarm> alarms(Class<?> receiver) {
		// The shadow's alarms are copied, so the filter and sort below work on a list of their
		// own.
		List<ScheduledAlarm> list = new ArrayList<>(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
		// An alarm is kept only when the intent saved in its PendingIntent names the receiver
		// class. Alarms for other receivers therefore never count in the sizes asserted below.
		list.removeIf(s -> !shadowOf(s.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()));
		// Sorting by trigger time lets the tests index the two-week reminder ahead of the
		// three-day one.
		list.sort((x, y) -> Long.compare(x.triggerAtTime, y.triggerAtTime));
		return list;
	}

	/** What a reboot does to the alarms. */
	static void clearAlarms() {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Every alarm of every receiver is cancelled, not only the reminders.
		for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms())
			am.cancel(s.operation);
	}

	/** Fires the alarm as its time comes and returns the reminder posted. */
	public static Notification fire(ScheduledAlarm alarm) throws Exception {
		// send() delivers the saved broadcast, and idling the main looper lets the receiver run
		// before the notification is read.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The reminder is looked up under notification id 1, so the receiver must post it with
		// that id to be found.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	public static long at(int days, int hour, int minute) {
		// Gives the local wall-clock time that many days from today, in the system zone, as epoch
		// milliseconds. For example, at(10, 15, 0) is 15:00 ten days from now, and the first test
		// expects its alarm 72 hours earlier.
		return LocalDate.now().plusDays(days).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** The screen a tap on the notification opens. */
	public static Intent tap(Notification n) {
		// A PendingIntent built from a task stack saves the parent screens' intents first and the
		// target's last. The last one is therefore the screen the tap lands on.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void newFavouriteGetsAReminderThatOpensFavourites() throws Exception {
		EventDetailActivity a = openEvent("1001", null);
		waitShown(a);
		star(a, 2).performClick();
		List<ScheduledAlarm> alarms = alarms(FavouritesNotification.class);
		assertEquals(1, alarms.size());
		// Only one alarm is expected here: three days before 15:00 on day 10.
		assertEquals(at(10, 15, 0) - 72 * HOUR, alarms.get(0).triggerAtTime);

		Notification n = fire(alarms.get(0));
		assertEquals("Velnelor: Jazz on the Lawn", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Starts in three days at Jacaranda Theatre", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Opening the tapped intent must show the favourites list holding the one starred event.
		FavouritesActivity f = start(tap(n));
		assertEquals(1, ((ListView) f.findViewById(R.id.favourites_list)).getCount());
	}

	@Test
	public void remindersAreSetAgainOnBootAndLaunchAndClearedWithTheFavourite() throws Exception {
		EventDetailActivity a = openEvent("1007", null);
		waitShown(a);
		// Star 0 on event 1007 should get two alarms: two weeks and three days before 12:00 on day
		// 20.
		star(a, 0).performClick();
		List<ScheduledAlarm> alarms = alarms(FavouritesNotification.class);
		assertEquals(2, alarms.size());
		assertEquals(at(20, 12, 0) - 336 * HOUR, alarms.get(0).triggerAtTime);
		assertEquals(at(20, 12, 0) - 72 * HOUR, alarms.get(1).triggerAtTime);
		// Firing the earlier alarm, index 0 after the sort, gives the two-week wording.
		Notification n = fire(alarms.get(0));
		assertEquals("Starts in two weeks at Bay Arena", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		clearAlarms();
		// After the wipe, the boot broadcast is sent, and idling the looper lets its receiver run
		// before the count is checked.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, alarms(FavouritesNotification.class).size());

		clearAlarms();
		// A fresh launch of the splash screen must also restore both reminders.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(2, alarms(FavouritesNotification.class).size());

		// A second click on the same star must leave no reminder alarms at all.
		star(a, 0).performClick();
		assertEquals(0, alarms(FavouritesNotification.class).size());
	}
}
