/*
 * Schedules reminders three days and two weeks before each favourited performance, and shows a
 * notification when each one fires. On boot, onReceive runs updateNotifications, which copies each
 * Favourites.getFavourites entry into ContentValues for addNotifications. That method parses the
 * start time, and addNotification sets a wake-up alarm for each period still ahead, each a
 * broadcast back to this receiver. Any other intent is shown as a max-priority notification whose
 * tap opens FavouritesActivity. Scheduling and cancelling use the context field, which onReceive
 * or the Context constructor sets, so one of those must come first.
 */
package com.velnelor.android.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.activity.FavouritesActivity;
import com.velnelor.android.util.Favourites;
import com.velnelor.android.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FavouritesNotification extends BroadcastReceiver {
	public final String SCHEME = "notify";
	public final String EXTRA_EVENT_ID = "com.velnelor.android.favourites.event_id";
	public final String EXTRA_EVENT_NAME = "com.velnelor.android.favourites.event_name";
	public final String EXTRA_VENUE_ID = "com.velnelor.android.favourites.venue_id";
	public final String EXTRA_MESSAGE = "com.velnelor.android.favourites.message";

	// Notifications will come periodically, with these messages
	private static final String[] NOTIFICATION_PERIOD_MESSAGE = new String[] { "three days", "two weeks" };
	/**
	 * Parallel to NOTIFICATION_PERIOD_MESSAGE: entry i is the lead time in hours for message i, so
	 * both arrays must keep the same length and ascending order.
	 */
	private static final int[] NOTIFICATION_PERIOD_HOURS = new int[] { 72, 336 };
	private final int NOTIFICATION_REMINDER = 1;
	private Context context = null;

	public FavouritesNotification() {
		super();
	}

	/**
	 * Lets callers schedule or clear alarms directly, since addNotification, getPendingIntent and
	 * clearNotifications read this context rather than a parameter.
	 */
	public FavouritesNotification(Context ctx) {
		super();
		this.context = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Any action other than boot completed is taken as a fired alarm, whose extras were set by
		// getPendingIntent.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			updateNotifications(context);
		} else {
			// Define the Notification's expanded message and Intent:
			CharSequence contentTitle = "Velnelor: " + intent.getStringExtra(EXTRA_EVENT_NAME);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			        .setSmallIcon(R.drawable.icon_small)
			        .setContentTitle(contentTitle)
			        .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
			        .setAutoCancel(true)
			        .setPriority(NotificationCompat.PRIORITY_MAX);

			Intent notificationIntent = new Intent(context,FavouritesActivity.class);

			// Adds FavouritesActivity's declared parent activities beneath it, so Back from the
			// opened screen walks up that chain.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(FavouritesActivity.class);
			stackBuilder.addNextIntent(notificationIntent);
			
			// Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares this one
			// PendingIntent.
			PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(
			            0,
			            PendingIntent.FLAG_UPDATE_CURRENT
			        );
			mBuilder.setContentIntent(resultPendingIntent);
			
			NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Fixed id, so each new reminder replaces the one currently shown.
			mNotificationManager.notify(NOTIFICATION_REMINDER, mBuilder.build());
		}
	}

	/**
	 * A failure on any favourite, such as a non-String value failing its cast, stops the loop, so
	 * the remaining favourites get no alarms.
	 */
	public void updateNotifications(Context context) {
		try {
			ArrayList<HashMap<String, Object>> favourites = Favourites.getFavourites(context);
			for (int i = 0; i < favourites.size(); i++) {
				HashMap<String, Object> fav = favourites.get(i);

				ContentValues values = new ContentValues();
				values.put("event_id", (String) fav.get("event_id"));
				values.put("event_name", (String) fav.get("event_name"));
				values.put("event_category", (String) fav.get("event_category"));
				values.put("event_image_url", (String) fav.get("event_image_url"));
				values.put("venue_id", (String) fav.get("venue_id"));
				values.put("venue_name", (String) fav.get("venue_name"));
				values.put("venue_gps", (String) fav.get("venue_gps"));
				values.put("performance_id", (String) fav.get("performance_id"));
				values.put("performance_date_time", (String) fav.get("performance_date_time"));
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

		// The parse expects day/month/year, a weekday name in the default locale, then 24-hour
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy EEE HH:mm");
		try {
			Date dStart = sdf.parse(startDateTime);

			// Past or already started performances are skipped entirely.
			if (dStart.after(new Date()))
				addNotification(dStart, eventId, venueId, eventName, venueName);

		} catch (ParseException e) {
			// Parse failures are only printed, and that favourite gets no alarms.
			e.printStackTrace();
		}

	}

	private void addNotification(Date dStart, String eventId, String venueId, String eventName, String venueName) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// idx counts only alarms actually set. With ascending periods, skipped ones always come
		// last, so idx matches the message index. E.g. a start 100 hours ahead sets id 0 (three
		// days) and skips two weeks.
		int idx = 0;
		for (int hours : NOTIFICATION_PERIOD_HOURS) {
			Date dNotif = new Date(dStart.getTime() - (long) hours * 60 * 60 * 1000);

			if (dNotif.after(new Date())) {
				PendingIntent pi = getPendingIntent(idx++, eventId, venueId, eventName,
						"Starts in " + NOTIFICATION_PERIOD_MESSAGE[idx - 1] + " at " + venueName);

				am.set(AlarmManager.RTC_WAKEUP, dNotif.getTime(), pi);
			}
		}
	}

	private PendingIntent getPendingIntent(int notifId, String eventId, String venueId, String eventName,
			String message) {
		Uri uri = Uri.parse(SCHEME + "://" + eventId + "_" + venueId + "_" + notifId);
		Intent i = new Intent(Intent.ACTION_VIEW, uri, context, FavouritesNotification.class);
		i.putExtra(EXTRA_EVENT_NAME, eventName);
		i.putExtra(EXTRA_MESSAGE, message);
		i.putExtra(EXTRA_EVENT_ID, eventId);
		i.putExtra(EXTRA_VENUE_ID, venueId);
		// FLAG_UPDATE_CURRENT keeps a single PendingIntent per URI, so rescheduling after boot
		// updates its extras instead of duplicating the alarm.
		return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Uses ids 0 to the period count minus one, matching every id addNotification can assign. The
	 * empty extras do not affect matching, so cancel removes the scheduled alarm.
	 */
	public void clearNotifications(String eventId, String venueId) {
		for (int i = 0; i < NOTIFICATION_PERIOD_HOURS.length; i++) {
			PendingIntent pi = getPendingIntent(i, eventId, venueId, "", "");
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
	}

}
