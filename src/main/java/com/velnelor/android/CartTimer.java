/*
 * Runs a countdown whose only state is count and one Runnable that reposts itself on a main-looper
 * Handler. start posts the tick once, and each tick lowers count and posts itself again until
 * count reaches zero. start, reset and stopTimer all remove any pending tick first, so no more
 * than one is ever queued. The timeout writes two statics, CartActivity.basket and
 * DataHolderV2.sessionId, and BaseVelnelorActivity.onResume reads the second to open a new
 * session.
 */
package com.velnelor.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.velnelor.android.activity.CartActivity;
import com.velnelor.android.util.DataHolderV2;

import java.util.Arrays;

/**
 * Counts the cart down from CartActivity.CART_TIMEOUT_MINS, one minute at a time, on the main
 * looper. It warns the user when 10, 5, 2 and 1 minutes are left. At zero it tells the user the
 * cart has timed out and clears the basket and the session id, as the server has dropped both by
 * then; CartActivity sees the count at zero and redraws itself empty.
 */
public class CartTimer {

	private static final long ONE_MINUTE = 60 * 1000;
	/** Minutes left at which the user is warned. Sorted, for binarySearch. */
	private static final int[] ALERTS = new int[] {1, 2, 5, 10};

	private Context context;
	private Handler handler;
	private int count = CartActivity.CART_TIMEOUT_MINS;

	private Runnable tick = new Runnable() {
		public void run() {
			count--;

			// binarySearch gives a non-negative index only for 1, 2, 5 and 10. So the tick from 11
			// to 10 warns "10 minutes", and the tick from 2 to 1 warns "1 minute" with no s. 0 is
			// not listed, so the last tick shows only the timeout toast.
			if (Arrays.binarySearch(ALERTS, count) >= 0) {
				Toast.makeText(context, "Your cart will time out in " + count + " minute" + ((count > 1) ? "s" : ""), Toast.LENGTH_LONG).show();
			}

			if (count <= 0) {
				// Clamped so getRemainingMins never goes below 0; no tick is posted again, so the
				// count stays at 0 until start or reset.
				count = 0;
				Log.d(Constants.LOG_TAG, "Cart timed out");
				Toast.makeText(context, "Your cart has timed out. Please add items again.", Toast.LENGTH_LONG).show();
				// clear the cart and session
				CartActivity.basket = null;
				DataHolderV2.sessionId = "";
			} else {
				// Each minute is measured from when this tick ran.
				handler.postDelayed(this, ONE_MINUTE);
			}
		}
	};

	/**
	 * The timer keeps the application context only, as it outlives the screen that made it.
	 */
	public CartTimer(Context context) {
		this.context = context.getApplicationContext();
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Starts counting down from the full CART_TIMEOUT_MINS.
	 */
	public void start() {
		// Removing first keeps a second start from queuing a second tick, which would count down
		// twice as fast.
		handler.removeCallbacks(tick);
		count = CartActivity.CART_TIMEOUT_MINS;
		handler.postDelayed(tick, ONE_MINUTE);
	}

	/**
	 * Starts again from the full time, whether the timer was running, stopped or timed out.
	 */
	public void reset() {
		start();
	}

	/**
	 * Stops the countdown. The minutes left are kept as they were.
	 */
	public void stopTimer() {
		handler.removeCallbacks(tick);
	}

	/**
	 * Whole minutes left; 0 once the cart has timed out.
	 */
	public int getRemainingMins() {
		return count;
	}
}
