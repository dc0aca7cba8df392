/*
 * Shows a list of entries from the info string array and routes each tap, by its label text, to
 * profile editing or login, terms, a feedback email, about, or the privacy policy page. onCreate
 * wires the top buttons once; onStart rebuilds the list and its click handler every time the
 * screen starts.
 */
package com.velnelor.android.activity;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velnelor.android.R;
import com.velnelor.android.coverflow.MarketCoverFlow;
import com.velnelor.android.util.DataHolderV2;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoActivity extends BaseVelnelorActivity {
	
	
	public static final int REQUEST_TICKETS = 1;

    public static double longitude=0 , latitude=0;
    public static String region=null;

	MarketCoverFlow coverFlow = null;

	ArrayList<HashMap<String, Object>> featuredData = null;
    private LocationManager lm = null;




    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

        BaseVelnelorActivity.setupTopButtons(this, null);

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Built once per start and captured by the click listener, so a tapped index maps straight
		// onto these maps; the list has no header rows.
		ArrayList<HashMap<String, Object>> infoItems = getInfoItems();

              
		SimpleAdapter sa = new SimpleAdapter(
                this,
                infoItems,
                R.layout.new_category_list,
                new String[] {"name"},
                new int[] {R.id.category_name}
        );

		ListView lv = (ListView) findViewById(R.id.news_list_view);
		lv.setAdapter(sa);

        // Listen for ListView Item Click
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> parent, View view, int index, long id) {
            	// Routing compares the visible label case-insensitively, so the info resource must
            	// keep these exact labels or a tap does nothing.
            	String infoValue = (String) infoItems.get(index).get("name");
            	
            	if(infoValue.equalsIgnoreCase("Manage Profile")){
            		// Manage Profile depends on the login flag: signed-in users edit their
            		// profile, and everyone else is sent to login.
            		if(DataHolderV2.isLoggedIn){
            			Intent i = new Intent(getApplicationContext(), EditProfileActivity.class);
            			startActivity(i);	
            		}else{
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
            		}
        		}
				if(infoValue.equalsIgnoreCase("Terms and Conditions")){
				Intent i = new Intent(getApplicationContext(), TermsAndConditionsActivity.class);
				startActivity(i);
				}
				if(infoValue.equalsIgnoreCase("Feedback")){
					// The message/rfc822 type narrows the chooser to email apps; the subject and
					// chooser title come from string resources.
					Intent fb = new Intent(android.content.Intent.ACTION_SEND);
					fb.setType("message/rfc822");
					fb.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
					fb.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.main_feedback_subject));
					startActivity(Intent.createChooser(fb, getResources().getString(R.string.main_feedback_using)));
				}
				if(infoValue.equalsIgnoreCase("About")){
					Intent ii = new Intent(getApplicationContext(), AboutActivity.class);
					startActivity(ii);
				}
				 if(infoValue.equalsIgnoreCase("privacy policy")){
					 // The policy address comes from a string resource and opens in whatever app
					 // handles the view intent.
					 String url = getString(R.string.privacy_policy);
					 Intent i = new Intent(Intent.ACTION_VIEW);
					 i.setData(Uri.parse(url));
					 startActivity(i);
				 }
        	}

        });
		
    }

	/**
	 * Each entry carries its label under name, the only key the adapter binds, plus an icon_more
	 * flag fixed at "1"; the order follows the resource array.
	 */
	public ArrayList<HashMap<String, Object>> getInfoItems(){
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		String[] items = getResources().getStringArray(R.array.info);
		
		for (String value :items) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("name", value);
            tempMap.put("icon_more", "1");
            data.add(tempMap);
		}
		return data;
		
	}
    
 
}
