package com.velnelor.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velnelor.android.R;
import com.velnelor.android.activity.FavouritesActivity;

public class NotificationService extends Service {
	String eventName = "Event name";
	long eventTime;
	String text;
	NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent i, int startId) {
		super.onStart(i, startId);

		// read the event details from the intent extras
		eventName = i.getExtras().getString("EventName");
		// "time" is read as epoch milliseconds, and missing extras throw NullPointerException.
		eventTime = i.getExtras().getLong("time");

		// work out the message displayed: the shortest of 2 hours, 2 days and 1 week that the time
		// left is within
		if (eventTime - 7200000 <= System.currentTimeMillis()) {
			text = "Velnelor: \"" + eventName + "\" starts in 2 hours";
		} else if (eventTime - 172800000 <= System.currentTimeMillis()) {
			text = "Velnelor: \"" + eventName + "\" starts in 2 days";
		} else {
			text = "Velnelor: \"" + eventName + "\" starts in 1 week";
		}

		// inflate the notification
		Notification notifyDetails = new Notification(R.drawable.ic_popup_reminder, text, System.currentTimeMillis());
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, FavouritesActivity.class), 0);
		notifyDetails.setLatestEventInfo(this, "Velnelor", eventName, intent);

		// keep the notification as an ongoing event
		notifyDetails.flags |= Notification.FLAG_ONGOING_EVENT;

		// throw the notification
		notificationManager.notify(R.string.notify_send, notifyDetails);

	}
}
