/*
 * Schedules reminder alarms before favourited performances and turns each fired alarm into a
 * status-bar notification. On boot, onReceive calls updateNotifications, which copies each
 * Favourites.getFavourites entry into ContentValues for addNotifications. That method parses the
 * start time and, for future performances, addNotification sets one wake-up alarm per period still
 * ahead. Each alarm is a broadcast back to this receiver with the event name, ids and message as
 * extras. Scheduling and cancelling use the context field that onReceive sets, so onReceive must
 * have run on the same instance first.
 */
package com.velnelor.android.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.activity.EventDetailActivity;
import com.velnelor.android.util.Favourites;
import com.velnelor.android.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EventBookedNotification extends BroadcastReceiver {
	public final String SCHEME = "notify";
	public final String EXTRA_EVENT_ID = "com.velnelor.android.checkout.event_id";
	public final String EXTRA_EVENT_NAME = "com.velnelor.android.checkout.event_name";
	public final String EXTRA_VENUE_ID = "com.velnelor.android.checkout.event_date";
	public final String EXTRA_MESSAGE = "com.velnelor.android.checkout.message";

	// Notifications will come periodically, with these messages
	private static final String[] NOTIFICATION_PERIOD_MESSAGE = new String[] { "three hours", "two days", "one week" };
	/**
	 * Parallel to NOTIFICATION_PERIOD_MESSAGE: entry i is how many hours before the start message
	 * i is sent, so both arrays need the same length and order.
	 */
	private static final int[] NOTIFICATION_PERIOD_HOURS = new int[] { 3, 48, 168 };
	/**
	 * The same notification id is used for every reminder, so a newer reminder replaces the one
	 * already shown.
	 */
	private int NOTIFICATION_REMINDER = 1;
	private Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Any action other than boot completed is treated as a fired alarm; the alarms set here
		// carry ACTION_VIEW.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.d(Constants.LOG_TAG, "Received boot completed for favourites notif - " + context);
			updateNotifications(context);
		} else {
			Log.d(Constants.LOG_TAG, "Received alarm wakeup for favourites notif");
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			String message = intent.getStringExtra(EXTRA_MESSAGE);
			long t = System.currentTimeMillis();

			Notification notification = new Notification(R.drawable.icon, message, t);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Define the Notification's expanded message and Intent:
			CharSequence contentTitle = "Velnelor: " + intent.getStringExtra(EXTRA_EVENT_NAME);

			Intent notificationIntent = new Intent(context, EventDetailActivity.class);

			Uri uri = Uri.parse("event_detail://" + intent.getStringExtra(EXTRA_EVENT_ID) + "?"
					+ intent.getStringExtra(EXTRA_VENUE_ID));
			notificationIntent.setData(uri);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context, contentTitle, message, contentIntent);

			// Pass the Notification to the NotificationManager:
			nm.notify(NOTIFICATION_REMINDER, notification);
		}
	}

	/**
	 * Any exception, including a ClassCastException from a non-String value, ends the loop, so
	 * later favourites get no alarms.
	 */
	public void updateNotifications(Context context) {
		try {
			ArrayList<HashMap<String, Object>> favourites = Favourites.getFavourites(context);
			for (int i = 0; i < favourites.size(); i++) {
				HashMap<String, Object> favourite = favourites.get(i);

				ContentValues values = new ContentValues();
				values.put("event_id", (String) favourite.get("event_id"));
				values.put("event_name", (String) favourite.get("event_name"));
				values.put("event_category", (String) favourite.get("event_category"));
				values.put("event_image_url", (String) favourite.get("event_image_url"));
				values.put("venue_id", (String) favourite.get("venue_id"));
				values.put("venue_name", (String) favourite.get("venue_name"));
				values.put("venue_gps", (String) favourite.get("venue_gps"));
				values.put("performance_id", (String) favourite.get("performance_id"));
				values.put("performance_date_time", (String) favourite.get("performance_date_time"));
				addNotifications(context, values);
			}
		} catch (Exception e) {
			Utils.handleException(Constants.LOG_TAG, context, e);
		}
	}

	public void addNotifications(Context context, ContentValues favourite) {
		String eventId = (String) favourite.get("event_id");
		String venueId = (String) favourite.get("venue_id");

		String eventName = (String) favourite.get("event_name");
		String venueName = (String) favourite.get("venue_name");
		String startDateTime = (String) favourite.get("performance_date_time");

		// Expects day/month/year, a weekday name in the default locale, then 24-hour time; any
		// other layout throws ParseException and no alarm is set.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy EEE HH:mm");
		try {
			Date dStart = sdf.parse(startDateTime);

			// Performances that have already started get no alarms.
			if (dStart.after(new Date()))
				addNotification(dStart, eventId, venueId, eventName, venueName);

		} catch (ParseException e) {
			if (context != null)
				Utils.handleException(Constants.LOG_TAG, context, e);
		}

	}

	private void addNotification(Date dStart, String eventId, String venueId, String eventName,
			String venueName) {
		Log.d(Constants.LOG_TAG, "Adding fav notification for " + eventName + " @ " + dStart);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// idx only advances when an alarm is set. Because the periods ascend, once one period is
		// past all later ones are too, so idx still matches the message index. E.g. a start 100
		// hours away sets id 0 (three hours) and id 1 (two days) and skips one week.
		int idx = 0;
		for (int hours : NOTIFICATION_PERIOD_HOURS) {
			// dNotif is the start minus the period, e.g. 48 hours is 172,800,000 ms earlier.
			Date dNotif = new Date(dStart.getTime() - (long) hours * 60 * 60 * 1000);

			Log.d(Constants.LOG_TAG, "Adding alarm at " + dNotif);
			if (dNotif.after(new Date())) {
				PendingIntent pi = getPendingIntent(idx++, eventId, venueId, eventName,
						"Starts in " + NOTIFICATION_PERIOD_MESSAGE[idx - 1] + " at " + venueName);

				// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
				am.set(AlarmManager.RTC_WAKEUP, dNotif.getTime(), pi);
			}
		}
	}

	private PendingIntent getPendingIntent(int notifId, String eventId, String venueId, String eventName,
			String message) {
		Uri uri = Uri.parse(SCHEME + "://" + eventId + "_" + venueId + "_" + notifId);
		Intent i = new Intent(Intent.ACTION_VIEW, uri, context, EventBookedNotification.class);
		i.putExtra(EXTRA_EVENT_NAME, eventName);
		i.putExtra(EXTRA_MESSAGE, message);
		i.putExtra(EXTRA_EVENT_ID, eventId);
		i.putExtra(EXTRA_VENUE_ID, venueId);
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent but replaces its extras.
		// Rescheduling the same event, as on each boot, therefore refreshes the message instead of
		// adding a second alarm.
		return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Rebuilds the same URIs with empty extras for ids 0 up to the period count minus one,
	 * covering every id addNotification can assign. Since extras are ignored in matching, each
	 * cancel hits the scheduled alarm.
	 */
	public void clearNotifications(String eventId, String venueId) {
		for (int i = 0; i < NOTIFICATION_PERIOD_HOURS.length; i++) {
			PendingIntent pi = getPendingIntent(i, eventId, venueId, "", "");
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
	}

}
