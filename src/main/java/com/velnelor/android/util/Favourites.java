/*
 * Stores favourite event performances in the SQLite table favourites, keyed by event id and venue
 * id, and keeps notifications in step with the table. Adding first deletes any row for the same
 * pair, then inserts one; removing deletes the row and its notifications. Listing also deletes
 * rows whose performance time has passed. isFavourite builds a static map from the table, every
 * write clears that map, and getPerformanceId reads it.
 */
package com.velnelor.android.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.db.FavouritesDbOpener;
import com.velnelor.android.model.EventDetails;
import com.velnelor.android.notification.FavouritesNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Favourites {
	
	/**
	 * Cache of "eventId@venueId" to performance id. Null means isFavourite must rebuild it from
	 * the database on its next call.
	 */
	protected static HashMap favouriteIds = null;

	/**
	 * Throws before touching the database when the event or venue id is null. The prior delete
	 * keeps at most one row per event and venue pair, so adding again replaces the stored
	 * performance.
	 */
	public static void addToFavourite(Activity activity, EventDetails eventDetails, String perfId, String perfDateTime) throws Exception{
		String eventId = eventDetails.getEventId();
		String venueId = eventDetails.getVenueId();
		if(eventId==null || venueId==null){
			throw new Exception("Invalid event details");
		}
		
		//Remove first - just to be certain
		Favourites.removeFromFavourite(activity, eventId, venueId);
		
		//Insert
		FavouritesDbOpener db = new FavouritesDbOpener(activity);
		SQLiteDatabase sdb = db.getWritableDatabase();
		
		ContentValues values = getFavouritesCV(eventDetails, perfId, perfDateTime);
		
		sdb.insert("favourites", null, values);
	      
		//clear cache
		favouriteIds = null;
		
		//Add notification
		FavouritesNotification fn = new FavouritesNotification(activity);
		// Notifications receive the same values that were inserted.
		fn.addNotifications(activity, values);
		
		//Show toast
		Generic.makeToast(activity, activity.getString(R.string.fav_added_to_favourites));
		
	    sdb.close();
	}
	
	public static ContentValues getFavouritesCV(EventDetails eventDetails, String perfId, String perfDateTime){
		ContentValues values = new ContentValues();
		values.put("event_id", eventDetails.getEventId());
		values.put("event_name", eventDetails.getTitle());
		values.put("event_category", eventDetails.getCategory());
		values.put("event_image_url", eventDetails.getImage());
		values.put("venue_id", eventDetails.getVenueId());
		values.put("venue_name", eventDetails.getVenue());
		values.put("venue_gps", eventDetails.getVenueGps());
		values.put("performance_id", perfId);
		values.put("performance_date_time", perfDateTime);
		
		return values;
	}
	
	/**
	 * Deletes every row for the pair along with its notifications, then drops the cache. The
	 * database closes even when the delete throws.
	 */
	public static void removeFromFavourite(Context context, String eventId, String venueId) throws Exception {
		FavouritesDbOpener db = new FavouritesDbOpener(context);
		SQLiteDatabase sdb = db.getReadableDatabase();
		
		try{
			sdb.delete("favourites", "event_id = ? and venue_id = ?", new String[]{eventId, venueId});
			
			//Remove notification
			FavouritesNotification fn = new FavouritesNotification(context);
			fn.clearNotifications(eventId, venueId);
			
			//clear cache
			favouriteIds = null;
		}finally{
			sdb.close();
		}
	}

	/**
	 * Returns each remaining row as a map of column name to string value. Rows whose performance
	 * time has passed are deleted while the cursor is still open, through removeFromFavourite,
	 * which opens its own connection.
	 */
	public static ArrayList<HashMap<String, Object>> getFavourites(Context context) throws Exception {
		ArrayList<HashMap<String, Object>> retVal = new ArrayList<HashMap<String, Object>>();
		
		FavouritesDbOpener db = new FavouritesDbOpener(context);
		SQLiteDatabase sdb = db.getReadableDatabase();
		
		try{
			Cursor results = sdb.query("favourites", null, null, null, null, null, null);
			while(results.moveToNext()){
				HashMap<String, Object> favourite = new HashMap<String, Object>();
				
				for(String columnName: results.getColumnNames()){
					favourite.put(columnName, results.getString(results.getColumnIndex(columnName)));
				}
				
				if(isEventPassed(favourite)==false)
					retVal.add(favourite);
				else{
					//Passed events are removed
					String eventId = (String) favourite.get("event_id");
                    String venueId = (String) favourite.get("venue_id");
					removeFromFavourite(context, eventId, venueId);
				}
			}
			results.close();
		}finally{
			sdb.close();
		}
		
		return retVal;
	}

	/**
	 * Parses times in the pattern dd/MM/yyyy EEE HH:mm using the default locale. A null or
	 * unparseable value is logged and counts as not passed, so such rows are kept.
	 */
	private static boolean isEventPassed(HashMap event) {
		boolean retVal = false;
		
		try{
			String perfDate = (String) event.get("performance_date_time");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy EEE HH:mm");
			Date d = sdf.parse(perfDate);
			
			if(d.before(new Date())){
				retVal = true;
			}
		}catch(Exception e){
			Log.e(Constants.LOG_TAG, "Error checking for favourite date having passed "+e.getMessage());
		}
		
		return retVal;
	}

	/**
	 * Builds the cache once from all rows, trimming ids. A null performance id is stored as ?, so
	 * a non-null lookup still means the pair is a favourite.
	 */
	public static boolean isFavourite(Activity activity, String eventId, String venueId) {
	    if(favouriteIds==null){
	    	favouriteIds = new HashMap();
	    	
	  		FavouritesDbOpener db = new FavouritesDbOpener(activity);
	  		SQLiteDatabase sdb = db.getReadableDatabase();
	  		
	  		try{
		  		Cursor results = sdb.query("favourites", new String[]{"event_id", "venue_id", "performance_id"}, null, null, null, null, null);
			    while (results.moveToNext()) {
			    	String perfId = results.getString(2);
			    	if(perfId==null){
			    		perfId = "?";
			    	}else
			    		perfId = perfId.trim();
			    	
			    	Log.d(Constants.LOG_TAG, "Found favourite: "+results.getString(0)+" @ "+results.getString(1)+"@"+perfId);
			    	
			    	favouriteIds.put(results.getString(0).trim()+"@"+results.getString(1).trim(), perfId);
			    }
			    results.close();
			    
			    Log.d(Constants.LOG_TAG, "Created cache of favourites: "+favouriteIds.toString());
	  		}finally{
	  			sdb.close();
	  		}
	    }else{
	    	Log.d(Constants.LOG_TAG, "Using cache of favourites: "+favouriteIds.toString());
	    }
	    
	    Log.d(Constants.LOG_TAG, "Looking for "+eventId+"@"+venueId+" in "+favouriteIds.toString());
	    
	    // An empty table gives false without a lookup.
	    return favouriteIds!=null && favouriteIds.size()>0? (favouriteIds.get(eventId.trim()+"@"+venueId.trim()) != null): false;
	}
	
	/**
	 * Reads only the cache, so it returns the id from the last isFavourite build, or ? for a row
	 * with no performance. Before that build, or after any add or remove, the map is null and this
	 * throws.
	 */
	public static String getPerformanceId(String eventId, String venueId){
		return (String) favouriteIds.get(eventId.trim()+"@"+venueId.trim());
	}
}
