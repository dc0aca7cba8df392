/*
 * Small UI helpers: a long toast shown near the centre of the screen, and a launch of
 * HighLoadEventActivity with a featured event passed as an intent extra.
 */
package com.velnelor.android.util;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.velnelor.android.activity.HighLoadEventActivity;
import com.velnelor.android.pojo.FeaturedEventsPOJO;

public class Generic {

  public static void makeToast(Context context, String stringMsg) {
	Toast msg = Toast.makeText(context, stringMsg, Toast.LENGTH_LONG);
	// Gravity.CENTER combined with half the toast's current offsets moves it from its default spot
	// to the middle.
	msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
	msg.show();
  }

	public static void loadHighloadEvent(Context context, FeaturedEventsPOJO.Featured.FeaturedEvent featured) {
		Intent i = new Intent(context, HighLoadEventActivity.class);
		i.putExtra(HighLoadEventActivity.FEATURED_EVENT, featured);
		context.startActivity(i);
	}
}
