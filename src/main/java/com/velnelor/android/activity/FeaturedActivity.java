/*
 * Shows the home screen: an auto-advancing cover-flow carousel of featured event images above a
 * list of product categories, plus an in-app update prompt. onCreate fixes the region and logs
 * signing-key hashes. onStart builds the header, carousel and list from DataHolderV2 and starts
 * the carousel thread; onPause interrupts that thread and onResume starts a fresh one. The
 * carousel thread and the click handlers share coverFlow, coverFlowAdapter and the carouselRunning
 * flag. A one-shot network location fix feeds a background reverse geocode that may overwrite the
 * static region with a matching region name.
 */
package com.velnelor.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnelor.android.CartTimer;
import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.Settings;
import com.velnelor.android.adapter.CoverflowAdapter;
import com.velnelor.android.coverflow.MarketCoverFlow;
import com.velnelor.android.model.Product;
import com.velnelor.android.model.Region;
import com.velnelor.android.pojo.FeaturedEventsPOJO;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.android.util.Generic;
import com.velnelor.android.util.SemanticVersionNumber;
import com.velnelor.android.util.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class FeaturedActivity extends BaseVelnelorActivity {
	
	
	public static final int REQUEST_TICKETS = 1;

    /**
     * Static so other screens read the latest fix; both stay 0 until the first network location
     * arrives, and they are written from the location callback.
     */
    public static double longitude=0 , latitude=0;
    /**
     * Set in onCreate from settings, falling back to Settings.DEFAULT_REGION when blank. It may
     * later be replaced by reverseGeocode with the first DataHolderV2 region whose name appears in
     * the geocoder reply.
     */
    public static String region=null;
    public static CartTimer cartTimer = null;

    /**
     * Current carousel timer thread; each call to getCarouselAnimator interrupts and replaces it,
     * so only one thread at a time advances the gallery.
     */
    Thread carouselAnimation = null;
	MarketCoverFlow coverFlow = null;
    CoverflowAdapter coverFlowAdapter = null;
	private LocationManager lm = null;
    /**
     * Loop condition for the carousel thread; cleared when the user taps or long-presses a
     * carousel item, and set again before each new thread starts.
     */
    private boolean carouselRunning = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velnelor);

        // For beta builds, check for updates
        checkForUpdates();

        Settings settings = Settings.getSettings(this);
        FeaturedActivity.region = settings.getRegion();
        // A whitespace-only saved region counts as missing, so a value of "  " falls back to the
        // default.
        if(FeaturedActivity.region == null || FeaturedActivity.region.trim().length() == 0) {
            FeaturedActivity.region = Settings.DEFAULT_REGION;
        }

		// prints out the key hash
		try {
		    // Logs a Base64 SHA digest of each certificate the package is signed with, under the
		    // KeyHash: tag; failures are only printed and do not stop startup.
		    PackageInfo info = getPackageManager().getPackageInfo(
		            "com.velnelor.android",
		            PackageManager.GET_SIGNATURES);
		    for (Signature signature : info.signatures) {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		    }
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		}

	}


    @Override
    protected void onStart() {
        super.onStart();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent; it is used only when the layout lacks the top buttons, in
        // which case it becomes the list header.
        View header = inflater.inflate(R.layout.inc_velnelor_header, null);
        
        try {
            String[] exclusions = getResources().getStringArray(R.array.exclude_categories_main);
            // Categories named in the exclude_categories_main resource are left out of the list.
            final ArrayList<Product> products = DataHolderV2.getProductsExcept(exclusions);
         // Featured Events

            final FeaturedEventsPOJO featured = DataHolderV2.featuredEvents;
            // With neither featured items nor categories there is nothing to show; the thrown
            // message reaches Utils.handleException in the catch at the end.
            if(featured == null && (products == null || products.size() == 0)){
                throw new Exception(getResources().getString(R.string.main_no_events));
            }
            if(featured != null && featured.getFeatured().size() != 0) {
                String[] featuredImages = new String[featured.getFeatured().size()];
                int i = 0;
                for(FeaturedEventsPOJO.Featured featuredItem : featured.getFeatured()) {
                    featuredImages[i++] = featuredItem.getImage_url();
                }

                // A missing favourite button means the layout has no built-in header, so the
                // buttons and carousel go into the inflated header; otherwise they are wired
                // against the activity's own content.
                if(findViewById(R.id.velnelor_btn_favourite) == null) {
                    BaseVelnelorActivity.setupTopButtons(this, header);
                    displayCarousel(header);
                } else {
                    BaseVelnelorActivity.setupTopButtons(this, null);
                    displayCarousel(null);
                }

                // The adapter is rebuilt on every onStart while coverFlow is created only once, so
                // a refreshed image list replaces the old one in the same gallery.
                coverFlowAdapter = new CoverflowAdapter(this, featuredImages);
                coverFlow.setAdapter(coverFlowAdapter);
                // Starts on the middle image so there are items on both sides; for example, 7
                // images select position 3.
                coverFlow.setSelection(coverFlowAdapter.getCount()/2, false);
            } else {
                // Featured items empty - set up the header without the carousel
                Utils.handleException(Constants.LOG_TAG, getApplicationContext(), new Exception("Featured items could not be retrieved"));
                if(findViewById(R.id.velnelor_btn_favourite) == null) {
                    BaseVelnelorActivity.setupTopButtons(this, header);
                } else {
                    BaseVelnelorActivity.setupTopButtons(this, null);
                }
            }
            // Called on every onStart; each call registers a new one-shot listener.
            getLocation();
     
    
		final ListView lv = (ListView) findViewById(R.id.velnelor_category_list);
		// Both checks keep the header from being added twice across restarts, and from being added
		// at all when the layout already contains it.
		if(lv.getHeaderViewsCount()==0 &&
		findViewById(R.id.velnelor_btn_favourite)==null)
		 {
           lv.addHeaderView(header, null, true);
           lv.setItemsCanFocus(true);
		 }
		ArrayList<HashMap<String,String>> productsMap = new ArrayList<HashMap<String,String>>();
		for (Product product : products) {
            productsMap.add(product.toHashMap());
        }
            
            SimpleAdapter sa = new SimpleAdapter(
                    this,
                    productsMap,
                    R.layout.new_category_list,
                    new String[]{"name"},
                    new int[]{R.id.category_name}
            );
            lv.setAdapter(sa);
            
            final Activity activity = this;
            // Listen for ListView Item Click
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick( AdapterView<?> parent, View view, int index, long id) {
                    // Positions count the header row, so subtracting the header count maps a tap
                    // back onto products; with one header, index 1 is products[0].
                    index -= lv.getHeaderViewsCount();
                    if (index < 0) return; // the carousel header row
                    String categoryId = products.get(index).getId();
                    Intent i = new Intent(activity, BrowseActivity.class);
                    i.setData(Uri.parse(BrowseActivity.SCHEME_CATEGORY + "://" + categoryId));
                    activity.startActivity(i);
                }

            });
            // coverFlow stays null when there were no featured items, so no carousel thread runs.
            if(coverFlow != null) {
                this.setCarouselRunning(true);
                this.getCarouselAnimator(coverFlow).start();
            }

            // Check for refreshed featured items that include app version number - user may want to update
            PackageManager packageManager = this.getPackageManager();
            if (packageManager != null) {
                SemanticVersionNumber currentVersion = null;
                SemanticVersionNumber newVersion = null;
                try {
                    currentVersion = new SemanticVersionNumber(packageManager.getPackageInfo(this.getPackageName(), 0).versionName);
                    // Picks the entry with the highest os_version not above the device SDK. With
                    // entries for 14 and 21 on SDK 19, the app_version of the 14 entry wins.
                    int highestOSVersionApplicable = 0;
                    if (featured != null && featured.getVersion() != null) {
                        for (FeaturedEventsPOJO.VersionDetail v : featured.getVersion().getAndroid()) {
                            Integer osVersion = Integer.valueOf(v.getOs_version());
                            if (osVersion != null
                                    && osVersion.intValue() <= Build.VERSION.SDK_INT
                                    && osVersion.intValue() > highestOSVersionApplicable) {
                                newVersion = new SemanticVersionNumber(v.getApp_version());
                                highestOSVersionApplicable = osVersion;
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                // Throttles the prompt so it can reappear only 2*60*1000 = 120000 ms after it was
                // last shown. With no stored time the base is 0, so the first check always passes.
                Date nextShow = new Date(pref.getLong("update_last_shown", 0) + (2 * 60 * 1000));
                Date now = new Date();

                if(newVersion != null && newVersion.compareTo(currentVersion) > 0 && now.after(nextShow)){
                    SharedPreferences.Editor editor = pref.edit();
                    // The time is stored before the dialog shows, so a dismissed or ignored prompt
                    // still starts the two-minute wait.
                    editor.putLong("update_last_shown", now.getTime());
                    editor.commit();

                    final FeaturedActivity context = this;
                    AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Update Available")
                        .setMessage(String.format("Version %s is now available", newVersion))
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens the app's store listing through a market URI, which needs
                                // an app on the device that handles it.
                                intent.setData(Uri.parse("market://details?id=com.velnelor.android"));
                                context.startActivity(intent);
                            }
                        })
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                }
            }
        } catch(Exception e){
            // Any failure above, including the no-events case, ends setup here; parts already
            // built stay as they are.
            Utils.handleException(Constants.LOG_TAG, this, e);
        }
    }





    @Override
    protected void onPause() {
        super.onPause();
        if("release".equalsIgnoreCase("beta")) {
            UpdateManager.unregister();
        }
        // Interrupting wakes the sleeping carousel thread, which then returns, so nothing advances
        // the gallery while the screen is paused.
        if(carouselAnimation != null) {
            carouselAnimation.interrupt();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers the crash reporter on every resume.
        this.checkForCrashes();

        // onStart has already started a thread; this call interrupts it and starts a replacement,
        // leaving one running.
        if(coverFlow != null) {
            this.setCarouselRunning(true);
            this.getCarouselAnimator(coverFlow).start();
        }
    }

    /**
     * With a null view, the first child of the content frame is used as the root; it holds the
     * carousel stub and the event text views that are updated on selection.
     */
    private void displayCarousel(View v) {
        if(v == null) {
            ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
            v = vg.getChildAt(0);
        }
        final View rootView = v;

        // Built once per activity; later calls keep the existing gallery and its listeners.
        if(coverFlow == null) {
        try {
            coverFlow = new MarketCoverFlow(this);
            coverFlow.setAnimationDuration(500);

            final MarketCoverFlow cf = coverFlow;
            final Activity activity = this;
            coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    FeaturedActivity.this.setCarouselRunning(false);
                    // A tap opens an event only when the gallery's selected item id equals
                    // coverFlowAdapter.checkPosition(index); other taps just stop the carousel.
                    if(cf.getSelectedItemId() == coverFlowAdapter.checkPosition(index)){
                        // The item is read from DataHolderV2.featuredEvents at tap time, using the
                        // selected id as the index, so that list must line up with the adapter's
                        // images.
                        FeaturedEventsPOJO.Featured featuredItem = DataHolderV2.featuredEvents.getFeatured().get((int) cf
                                .getSelectedItemId());
                        // Dummy items go through Generic.loadHighloadEvent with their featured
                        // event; all others go to EventDetailActivity by click id.
                        if(featuredItem.isDummy()){
                            Generic.loadHighloadEvent(activity, featuredItem.getFeatured_event());
                        }else{
                            EventDetailActivity.processEvent(activity, featuredItem.getClickID(), null);
                        }
                    }
                }
            });

            // A long press opens the currently selected item whichever item was pressed, and
            // returns true so no normal click follows.
            coverFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                    FeaturedActivity.this.setCarouselRunning(false);
                    FeaturedEventsPOJO.Featured featuredItem = DataHolderV2.featuredEvents.getFeatured()
                            .get((int) cf.getSelectedItemId());
                    if(featuredItem.isDummy()){
                        Generic.loadHighloadEvent(activity, featuredItem.getFeatured_event());
                    } else {
                        EventDetailActivity.processEvent(activity, featuredItem.getClickID(), null);
                    }
                    return true;
                }
            });

            // Keeps the header's name, type and date text in step with the centred item, whether
            // it was moved by the user or by the carousel thread.
            coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                    FeaturedEventsPOJO.Featured featuredItem = DataHolderV2.featuredEvents.getFeatured()
                            .get((int) cf.getSelectedItemId());
                    TextView name = (TextView) rootView.findViewById(R.id.velnelor_event_name);
                    name.setText(featuredItem.getTitle());
                    TextView type = (TextView) rootView.findViewById(R.id.velnelor_event_type);
                    type.setText(featuredItem.getType());
                    TextView details = (TextView) rootView.findViewById(R.id.velnelor_event_details);
                    if(details != null) {
                        // Dates are expected as yyyy-MM-dd'T'HH:mm:ss. An unparsable value shows
                        // the two raw strings joined by " - ", and a missing value blanks the
                        // line.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            Date start = sdf.parse(featuredItem.getStart_date());
                            Date end = sdf.parse(featuredItem.getEnd_date());
                            details.setText(Utils.dateRangeFormat(start, end));
                        } catch (ParseException e) {
                            details.setText(featuredItem.getStart_date() + " - " + featuredItem.getEnd_date());
                        } catch (NullPointerException e) {
                            details.setText("");
                        }
                    }
                }
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // The gallery is inserted into the velnelor_carousel_stub container of the root view.
            ViewGroup vg = (ViewGroup) v.findViewById(R.id.velnelor_carousel_stub);
            vg.addView(coverFlow);
        } catch (Exception e) {
            Utils.handleException(Constants.LOG_TAG, this, e);
        }}
    }

    /**
     * Returns a new, unstarted thread that the caller must start. Every 4000 ms it posts one step
     * to the UI thread, until carouselRunning is false or the thread is interrupted.
     */
    public Thread getCarouselAnimator(final Gallery g) {
        if(carouselAnimation != null) {
            carouselAnimation.interrupt();
        }
        carouselAnimation = new Thread() {
            public void run() {
                // Clearing the flag stops the loop only after the current sleep and one more
                // posted step.
                while(carouselRunning) {
                try {
                   Thread.sleep(4000);
                } catch (InterruptedException e) {return;}
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // perform animation
                            int item = g.getPositionForView(g.getSelectedView());
                            // Advances by sending a right-arrow key so the gallery animates. Past
                            // the last item it jumps to position 0 without animation; with 5
                            // items, position 4 becomes 5 and wraps.
                            item++;
                            if(item >= g.getCount()) {
                                g.setSelection(0, false);
                            } else {
                                KeyEvent evtKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                g.dispatchKeyEvent(evtKey);
                            }
                        }
                    });
               
                    
                
                }
            }
        };
        return carouselAnimation;
    }


    public void setCarouselRunning(boolean carouselRunning) {
        this.carouselRunning = carouselRunning;
    }
    
    /**
     * Listens to the network provider with a 10 ms and 10 m minimum; the listener removes itself
     * on the first fix, so each call yields at most one location.
     */
    public void getLocation(){
    	lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	
    	lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 10,new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			
			@Override
			public void onLocationChanged(Location location) {
				// Unregisters before doing anything else so later fixes do not start more
				// geocoding threads.
				lm.removeUpdates(this);
				longitude=location.getLongitude();
				latitude=location.getLatitude();
				reverseGeocode();
			}
		});
    }
    
    /**
     * Runs on its own thread because Utils.getData performs network I/O; it ends silently when the
     * reply is missing or its status is not OK.
     */
    private void reverseGeocode() {
		Thread reverseGeocoding = new Thread() {
			public void run() {
				String url = Constants.host("http://maps.google.com") + "/maps/api/geocode/json?latlng="
						+ latitude + "," + longitude + "&sensor=true";
				try {
					String data = Utils.getData(url);
					// The OK status text must be found past position 0 of the reply.
					if (data == null
							|| data.indexOf("\"status\": \"OK\"") <= 0) {
						return;
					}
					// got data, now parse for region
					data = data.toLowerCase();
					// Splitting on ':' puts each value just before the following key. For every
					// segment from index 2 on that mentions administrative_area_level_1 or
					// country, the segment two places back is kept as a candidate place name.
					String[] jsonData = data.split(":");
					Vector<String> v = new Vector<String>();
					for (int i = 2; i < jsonData.length; i++) {

						if (jsonData[i]
								.indexOf("administrative_area_level_1") >= 0
								|| jsonData[i].indexOf("country") >= 0) {
							v.add(jsonData[i - 2]);
						}
					}
					// check if region match in regions
					boolean matchFound = false;
					ArrayList<Region> regions = DataHolderV2.regions;
					// The first region in DataHolderV2 order whose trimmed, lower-case name occurs
					// inside any candidate replaces the static region; with no match, region is
					// left unchanged.
					for (Region regionData : regions) {
						if (matchFound) {
							break;
						}
						String current = regionData.getName();

						for (String rd : v) {
							if (rd.indexOf(current.trim().toLowerCase()) >= 0) {
								region = current;
								matchFound = true;
								break;
							}
						}
					}

				} catch (Exception e) {
					// Network and parsing failures are only logged, and region keeps its previous
					// value.
					Log.e(Constants.LOG_TAG, "Error reverse geocoding", e);
				}
			}
		};
		reverseGeocoding.start();

	}


    private void checkForCrashes() {
            CrashManager.register(this, Constants.HOCKEY_APP_ID);
    }

    private void checkForUpdates() {
        if("release".equalsIgnoreCase("beta")) {
            UpdateManager.register(this, Constants.HOCKEY_APP_ID);
        }
    }
}
