/*
 * getView serves a cached bitmap when there is one. Otherwise it adds the view to the waiting list
 * for its url, and only the first view asking starts an ImageTask. onPostExecute then moves the
 * url from waiting into images or failed, and fills the views that still carry that url as their
 * tag. getView and onPostExecute both run on the main thread, so the three collections are never
 * touched by two threads at once. Bitmaps are kept for the adapter's life, one per distinct url.
 */
package com.velnelor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velnelor.android.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The featured images for the carousel. The images repeat REPEAT times, so the carousel, started
 * in the middle (getCount()/2, which shows the first image), can be scrolled a long way either
 * way. Positions map to image indexes with checkPosition, and getItemId returns that index, so
 * getSelectedItemId indexes the featured list. Each image is fetched once, in the background; a
 * plain colour stands in until it arrives or when it cannot be had.
 */
@SuppressWarnings("deprecation")
public class CoverflowAdapter extends BaseAdapter {

	/** Even, so that getCount()/2 maps to image 0. */
	private static final int REPEAT = 1000;
	private static final int IMAGE_WIDTH_DP = 240;
	private static final int IMAGE_HEIGHT_DP = 150;
	private static final int PLACEHOLDER_COLOUR = Color.DKGRAY;
	private static final int TIMEOUT_MILLIS = 30000;

	private Context context;
	private String[] imageUrls;
	private int width;
	private int height;
	private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	/** Views waiting for an image that is being fetched, by url. */
	private HashMap<String, ArrayList<ImageView>> waiting = new HashMap<String, ArrayList<ImageView>>();
	/** Urls that could not be fetched; they are not tried again. */
	private HashSet<String> failed = new HashSet<String>();

	public CoverflowAdapter(Context context, String[] imageUrls) {
		super();
		this.context = context;
		this.imageUrls = (imageUrls != null) ? imageUrls : new String[0];
		// Sizes are fixed in dp and turned into pixels once; at a density of 2, 240 by 150 dp
		// becomes 480 by 300 pixels.
		width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, IMAGE_WIDTH_DP,
				context.getResources().getDisplayMetrics());
		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, IMAGE_HEIGHT_DP,
				context.getResources().getDisplayMetrics());
	}

	public int getCount() {
		// With no urls the count is 0, so the carousel shows nothing.
		return imageUrls.length * REPEAT;
	}

	/**
	 * The image index shown at a carousel position: position modulo the number of images.
	 */
	public int checkPosition(int position) {
		// Example: with 3 images, getCount() is 3000, and position 1500 gives 0, 1501 gives 1 and
		// 1499 gives 2.
		return position % imageUrls.length;
	}

	public Object getItem(int position) {
		return imageUrls[checkPosition(position)];
	}

	public long getItemId(int position) {
		return checkPosition(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view already has its size, scaling and placeholder colour.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(PLACEHOLDER_COLOUR);
		}

		String url = (String) getItem(position);
		// The tag records which url this view now shows, so a late image for an earlier url is not
		// put into it.
		imageView.setTag(url);

		Bitmap bitmap = images.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// The old bitmap of a recycled view is cleared so the placeholder colour shows
			// through.
			imageView.setImageDrawable(null);
			// A url that failed keeps the placeholder for good; no view is queued for it.
			if (url != null && !failed.contains(url)) {
				ArrayList<ImageView> views = waiting.get(url);
				// Only the first view asking starts a fetch; later ones join its list.
				if (views == null) {
					views = new ArrayList<ImageView>();
					waiting.put(url, views);
					// The pool, so that image fetches do not hold up the app's own tasks.
					new ImageTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				views.add(imageView);
			}
		}
		return imageView;
	}

	/**
	 * Fetches one image and hands it to the views still showing its url.
	 */
	private class ImageTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;

		ImageTask(String url) {
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				// Any answer other than 200 counts as a failure, as does an IOException below.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e(Constants.LOG_TAG, "Image " + url + " returned " + connection.getResponseCode());
					return null;
				}
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (IOException e) {
				Log.e(Constants.LOG_TAG, "Image " + url + " could not be fetched: " + e.getMessage());
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Removed whatever the result; the url then sits in images or failed, so it is never
			// fetched again.
			ArrayList<ImageView> views = waiting.remove(url);
			if (bitmap == null) {
				failed.add(url);
				return;
			}
			images.put(url, bitmap);
			if (views != null) {
				for (ImageView imageView : views) {
					// A view reused for another image in the meantime is left alone.
					if (url.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}
}
