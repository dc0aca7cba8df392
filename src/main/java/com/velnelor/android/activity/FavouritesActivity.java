/*
 * Lists the stored favourites whose events have not yet happened, lets the user uncheck rows, and
 * on save deletes the unchecked ones and restarts the screen. getFavourites reads every favourites
 * row into a map, deletes past events from storage as it goes, and wraps the rest in DTOs. Each
 * row's checkbox carries its DTO as a tag, so checked state lives in the DTOs, which
 * saveChangesToFavourites reads. The static mainListView lets the static adapter's checkbox
 * listener scan the visible rows to decide whether to show the button panel.
 */
package com.velnelor.android.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.db.FavoritesDTO;
import com.velnelor.android.db.FavouritesDbOpener;
import com.velnelor.android.util.Favourites;
import com.velnelor.android.util.Generic;
import com.velnelor.android.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FavouritesActivity extends BaseVelnelorActivity {

    private ArrayAdapter<FavoritesDTO> listAdapter;
    /**
     * Holds either the array kept across a configuration change or a fresh read from the database.
     */
    private FavoritesDTO[] favorites;

    /**
     * Static so the static adapter class can reach it; it is assigned in onCreate before the
     * adapter is created.
     */
    public static ListView mainListView;
    protected static HashMap<String, String> favouriteIds = null;

    private static final int DELETE_FAVOURITE = 0;

    /**
     * Queries all columns of all rows and stores each value as a string keyed by its column name.
     * Database errors propagate to the caller, and the database is closed in the finally block
     * either way.
     */
    public static FavoritesDTO[] getFavourites(Context context) throws Exception {
        ArrayList<FavoritesDTO> tempRetVal = new ArrayList<FavoritesDTO>();

        FavouritesDbOpener dbOpener = new FavouritesDbOpener(context);
        SQLiteDatabase db = dbOpener.getReadableDatabase();
        try {
            Cursor results = db.query("favourites", null, null, null, null, null, null);
            while (results.moveToNext()) {
                HashMap favouriteMap = new HashMap();

                for (String column : results.getColumnNames()) {
                    favouriteMap.put(column, results.getString(results.getColumnIndex(column)));
                }

                // Rows whose date cannot be parsed are kept, because isEventPassed returns false
                // on any error.
                if(!isEventPassed(favouriteMap)){
                    String venueName = (String) favouriteMap.get("venue_name");
                    String eventName = (String) favouriteMap.get("event_name");

                    tempRetVal.add(new FavoritesDTO(eventName, venueName, favouriteMap));
                }else{
                    // past events are dropped from the stored favourites
                    String eventId = (String) favouriteMap.get("event_id");
                    String venueId = (String) favouriteMap.get("venue_id");

                    // Deletion happens during the read, so one call both filters the result and
                    // removes past events from storage.
                    Favourites.removeFromFavourite(context, eventId, venueId);
                }

            }


            // The array is sized to the rows that survived, so it is empty if every row was
            // dropped or the table was empty.
            FavoritesDTO[] retVal = new FavoritesDTO[tempRetVal.size()];
            for (int i = 0; i < tempRetVal.size(); i++)
                retVal[i] = tempRetVal.get(i);

            results.close();
            return retVal;
        } finally {
            db.close();
        }
    }

    /**
     * The pattern is day/month/year, abbreviated weekday, then 24-hour time, with weekday names
     * read in the default locale. A missing key or an unparseable string is logged and yields
     * false.
     */
    private static boolean isEventPassed(HashMap event){
        boolean retVal = false;
        Date d;
        SimpleDateFormat sdf;

        try
        {
            String perfDate = (String) event.get("performance_date_time");
            sdf = new SimpleDateFormat("dd/MM/yyyy EEE HH:mm");
            d = sdf.parse(perfDate);

                // The comparison is strict: an event counts as passed only once the current time
                // is after its parsed minute.
                if(d.before(new Date())){
                    retVal = true;
                }

        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Error checking for favourite date having passed", e);
        }

        return retVal;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_favourites);
        setupTopButtons(this, null);

        mainListView = (ListView) findViewById(R.id.favourites_list);


        final FavouritesActivity activity = this;

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                EventDetailActivity.handleFavouriteItemClick(activity, parent, position);
            }
        });

        try {
            // When nothing was carried over, the list is read from the database again, which also
            // deletes past events.
            favorites = (FavoritesDTO[]) getLastNonConfigurationInstance();
            if(favorites == null) {
                favorites = getFavourites(this);
            }

            final ArrayList<FavoritesDTO> favoritesList = new ArrayList<FavoritesDTO>();
            favoritesList.addAll(Arrays.asList(favorites));

            // The empty layout replaces the whole screen, so the top buttons are set up again for
            // its views. The early return skips the save button lookup below.
            if(favoritesList.isEmpty()){
                setContentView(R.layout.main_favourites_empty);
                setupTopButtons(this, null);
                return;
            }else{
                listAdapter = new FavoritesArrayAdapter(this, favoritesList);
                mainListView.setAdapter(listAdapter);
            }

        } catch (Exception e) {
                // After the toast, execution continues and still wires up the save button.
                Generic.makeToast(this, "Something went wrong, please try again.");
            e.printStackTrace();
        }

        Button saveChanges = (Button)findViewById(R.id.fav_btn_save);
        saveChanges.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                saveChangesToFavourites();
            }
        });

    }


    /**
     * Kept in each row's tag so a reused row can skip the findViewById lookups.
     */
    private static class FavoritesViewHolder {

        private CheckBox checkBox;
        private TextView nameTextView;
        private TextView venueTextView;

        public FavoritesViewHolder() {

        }

        public FavoritesViewHolder(TextView nameTextView, TextView venueTextView, CheckBox checkBox){
            this.checkBox = checkBox;
            this.nameTextView = nameTextView;
            this.venueTextView = venueTextView;

        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public TextView getNameTextView() {
            return nameTextView;
        }

        public void setNameTextView(TextView nameTextView) {
            this.nameTextView = nameTextView;
        }

        public TextView getVenueTextView() {
            return venueTextView;
        }

        public void setVenueTextView(TextView venueTextView) {
            this.venueTextView = venueTextView;
        }
    }


    private static class FavoritesArrayAdapter extends ArrayAdapter<FavoritesDTO> {

        private LayoutInflater inflater;

        public FavoritesArrayAdapter(Context context, List<FavoritesDTO> favoritesList) {
            // The base class receives a text view id, but getView is overridden, so the base
            // class's own row binding is never used.
            super(context, R.layout.simplerow, R.id.favourite_item_venue, favoritesList);
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
        }

        /**
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Favourite to display
            FavoritesDTO favorite = getItem(position);
            CheckBox checkBox;
            TextView nameTextView;
            TextView venueTextView;

            // The child views in each row.
            // Create a new view
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.simplerow, null);

                nameTextView = (TextView) convertView.findViewById(R.id.favourite_item_name);
                venueTextView = (TextView) convertView.findViewById(R.id.favourite_item_venue);
                checkBox = (CheckBox) convertView.findViewById(R.id.favourite_item_favourite);

                convertView.setTag(new FavoritesViewHolder(nameTextView, venueTextView, checkBox));

                // The listener is attached only once, when the row is created. It reads the DTO
                // from the checkbox tag at click time, so it stays correct after the row is reused
                // for another position.
                checkBox.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        FavoritesDTO favorite = (FavoritesDTO) cb.getTag();
                        favorite.setChecked(cb.isChecked());
                        // Climbs three levels from the checkbox to a view that contains the button
                        // panel.
                        View v2 = (View)v.getParent().getParent().getParent();
                        v2 = v2.findViewById(R.id.fav_button_panel);
                        boolean changes = false;

                        // The loop bound is the adapter count, but getChildAt only returns rows
                        // that are on screen and gives null for the rest, which are skipped. The
                        // loop stops at the first visible unchecked box. For example, with three
                        // visible rows and the second unchecked, changes becomes true and the
                        // panel is shown.
                        for (int i=0; i < mainListView.getCount(); i++) {
                            View child = mainListView.getChildAt(i);
                            if (child != null) {
                                CheckBox chkFav = (CheckBox) child.findViewById(R.id.favourite_item_favourite);
                                if (chkFav != null && !chkFav.isChecked()) {
                                    changes = true;
                                    chkFav.setChecked(false);
                                    break;
                                }
                            }
                        }

                        if (changes) {
                            v2.setVisibility(View.VISIBLE);
                        } else {
                            v2.setVisibility(View.GONE);
                        }
                    }
                });

            }
            // Reuse an existing view
            else {
                FavoritesViewHolder viewHolder = (FavoritesViewHolder) convertView.getTag();
                checkBox = viewHolder.getCheckBox();
                nameTextView = viewHolder.getNameTextView();
                venueTextView = viewHolder.getVenueTextView();
            }

            // Set the tag object
            checkBox.setTag(favorite);
            checkBox.setChecked(favorite.isChecked());

            venueTextView.setText(favorite.getVenueName());
            nameTextView.setText(favorite.getEventName());
            return convertView;
        }

    }

    public void checkboxClicked(View v) {
        ListView lv = (ListView) findViewById(R.id.favourites_list);
        showHideButtonPanel(lv);
    }

    /**
     * The parameter shadows the static field of the same name.
     */
    public void showHideButtonPanel(ListView mainListView) {
    	// changes is never set here, so the panel always ends up hidden
    	boolean changes = false;

		for (int i=0; i < mainListView.getCount(); i++) {
			View child = mainListView.getChildAt(i);
			if (child != null) {
				CheckBox chkFav = (CheckBox) child.findViewById(R.id.favourite_item_favourite);
			}
		}

        View v = findViewById(R.id.fav_button_panel);
        if(changes) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Saves all the changes to favourites made in this screen
     */
    protected void saveChangesToFavourites() {

        ListView lv = (ListView) findViewById(R.id.favourites_list);
        ArrayAdapter adapter = (ArrayAdapter) lv.getAdapter();
        // Every favourite is checked through its DTO, which its row's checkbox updates, so rows
        // scrolled out of view count too.
        int count = adapter.getCount();

        for (int i=0; i < count; i++) {
            FavoritesDTO favdto = (FavoritesDTO) adapter.getItem(i);

            // An unchecked favourite is deleted by its event and venue ids. If one deletion fails,
            // the error is reported and the loop goes on to the rest.
            if (!favdto.isChecked()) {
                try{

                    HashMap data = favdto.getFavoriteMap();

                    Favourites.removeFromFavourite(this, (String) data.get("event_id"), (String) data.get("venue_id"));
                }catch(Exception e){
                    Utils.handleException(Constants.LOG_TAG, this, e);
                }


            }
        }

        // Finishing and restarting with the same intent reloads the list from the database, which
        // no longer holds the deleted favourites.
        finish();
        startActivity(getIntent());
    }

}
