package com.velnelor.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.Settings;
import com.velnelor.android.dialog.DateSelectorActivityDialog;
import com.velnelor.android.model.Product;
import com.velnelor.android.model.Region;
import com.velnelor.android.util.DataHolderV2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BrowseActivity extends Activity {

	/**
	 * URI scheme used both to recognise an incoming category link in onCreate and to build the
	 * outgoing search URI in performSearch, so the two stay in step.
	 */
	public static final String SCHEME_CATEGORY = "category";

	/**
	 * Index order matters: setDate treats 0 as no bounds, 1 as today, 2 as tomorrow and 3 as a
	 * user-picked day.
	 */
	String[] dates = { "All upcoming", "Events today", "Events tomorrow",
			"Specific date" };
	/**
	 * Static, so the chosen range and indices outlive this activity instance and are restored by
	 * setRegion and setDate at the end of onCreate.
	 */
	private static Date startDate = null;
	private static Date endDate = null;

	private final int DIALOG_REGION = 1;
	private final int DIALOG_DATE = 2;
	private static int lastRegion = -1;
	private static int lastDate = 0;
	private final int REQUEST_DATE = 1;

	String[] regions = null;
	String regionId = null;
	private String categoryId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_categories);

		ArrayList<HashMap<String, Object>> searchData = null;
		String[] exclude = getResources().getStringArray(
				R.array.exclude_categories_main);
		ArrayList<Product> data = DataHolderV2.getProductsExcept(exclude);
		final Activity activity = this;
		Intent intent = getIntent();
		if (intent != null && intent.getData() != null
				&& intent.getData().getHost() != null
				&& SCHEME_CATEGORY.equalsIgnoreCase(intent.getScheme())) {
			categoryId = intent.getData().getHost();
			// Categories 1 and 2 get a single region and a single date option, so the dialogs can
			// only choose "All" and "All upcoming".
			if (categoryId != null
					&& (categoryId.equals("1") || categoryId.equals("2"))) {
				regions = new String[1];
				regions[0] = "All";
				lastRegion = 0;
				dates = new String[1];
				dates[0] = "All upcoming";
				lastDate = 0;
			} else {
				offerAllRegions();
			}
			searchData = addSearchItems(new ArrayList<Product>());
			ViewGroup searchPanel = (ViewGroup) findViewById(R.id.category_button_panel);
			searchPanel.setVisibility(View.VISIBLE);
			Button btnSearch = (Button) findViewById(R.id.category_btn_search);

			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Settings settings = Settings.getSettings(activity);
					// Stores the region name, not its id, before the search starts; finish() then
					// closes this screen.
					settings.setRegion(regions[lastRegion]);
					performSearch(categoryId);
					finish();
				}
			});

		}

		if (searchData == null) {
			// Without a category the region row offers every region, as a category other than 1 or 2 does
			offerAllRegions();
			searchData = addSearchItems(data);
		}

		SimpleAdapter sa = new SimpleAdapter(this, searchData,
				R.layout.category_item, new String[] { "name", "icon_more" },
				new int[] { R.id.category_name, R.id.category_icon_more }) {

			// SimpleAdapter calls this for the "icon_more" column; only the value "1" shows the
			// arrow, so the two picker rows display it.
			public void setViewImage(ImageView icon, String value) {
				if (value.equals("1")) {
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.GONE);
				}
			}
		};

		ListView lv = (ListView) findViewById(R.id.category_list);
		lv.setAdapter(sa);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows 0 and 1 are always the region and date rows added first by addSearchItems;
				// any later row is a product, whose "id" entry is the category searched.
				if (position == 0) {
					showDialog(DIALOG_REGION);
				} else if (position == 1) {
					showDialog(DIALOG_DATE);
				} else {
					String productId = (String) ((HashMap) parent.getAdapter()
							.getItem(position)).get("id");
					performSearch(productId);
				}
			}
		});
		// Runs after the adapter is set, because both methods read and edit adapter rows 0 and 1.
		setRegion(lastRegion);
		setDate(lastDate);
	}

	/** Offers "All" and every region, defaulting to the user's. */
	private void offerAllRegions() {
		ArrayList<Region> regionData = DataHolderV2.regions;
		// One slot more than the region list, so index k+1 holds region k and index 0 holds "All";
		// with three regions the array has four entries.
		regions = new String[regionData.size() + 1];
		int i = 0;
		regions[i++] = "All";
		for (Region region : regionData) {
			regions[i++] = region.getName();
		}
		// Defaulting to the user region
		lastRegion = getUserRegionIndex();
	}

	/**
	 * Returns the index in regions whose name matches the featured screen's region, ignoring case
	 * and surrounding spaces; with no region or no match it returns 0, meaning "All".
	 */
	public int getUserRegionIndex() {
		int retVal = 0;

		final String userRegion = FeaturedActivity.region;
		if (userRegion != null) {
			if (regions != null) {
				Log.d(Constants.LOG_TAG, "Looking for index of " + userRegion);
				for (int i = 0; i < regions.length; i++) {
					if (regions[i].equalsIgnoreCase(userRegion.trim())) {
						retVal = i;
						break;
					}
				}
			}
		}
		return retVal;
	}

	public ArrayList<HashMap<String, Object>> addSearchItems(
			ArrayList<Product> data) {
		ArrayList<HashMap<String, Object>> retVal = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> regionItem = new HashMap<String, Object>();
		// Labels come from the current indices, so regions must be filled and lastRegion and
		// lastDate must be valid before this is called.
		regionItem.put("name", "Region: " + regions[lastRegion]);
		regionItem.put("icon_more", "1");
		retVal.add(regionItem);
		HashMap<String, Object> dateItem = new HashMap<String, Object>();
		dateItem.put("name", "Date: " + dates[lastDate]);
		dateItem.put("icon_more", "1");
		retVal.add(dateItem);

		for (Product prod : data) {
			retVal.add(prod.toHashMap());
		}
		return retVal;

	}

	private void setRegion(int position) {
		ArrayList<Region> regionData = DataHolderV2.regions;
		lastRegion = position;
		if (position == 0) {
			regionId = null;
		} else {
			// Position is shifted by one to skip "All"; choosing position 2 reads the id of the
			// second entry in DataHolderV2.regions. Position 0 clears regionId, so performSearch
			// sends no region.
			regionId = regionData.get(position - 1).getId();
		}
		ListView lv = (ListView) findViewById(R.id.category_list);
		HashMap<String, Object> d = (HashMap<String, Object>) lv.getAdapter()
				.getItem(0);
		d.put("name", "Region: " + regions[position]);
		// Setting the same adapter again makes the list redraw with the edited label.
		lv.setAdapter(lv.getAdapter());
	}

	private Date getNextDay(Date currentDate) {
		// The same time on the next calendar day, so a 23- or 25-hour day still ends at its midnight
		Calendar next = Calendar.getInstance();
		next.setTime(currentDate);
		next.add(Calendar.DATE, 1);
		return next.getTime();
	}

	private void setDate(int position) {
		ListView lv = (ListView) findViewById(R.id.category_list);
		HashMap<String, Object> d = (HashMap<String, Object>) lv.getAdapter()
				.getItem(1);
		d.put("name", "Date: " + dates[position]);
		lastDate = position;
		// Today and tomorrow each run from local midnight to the next midnight, for example 00:00
		// today to 00:00 tomorrow.
		if (position == 0) {
			startDate = null;
			endDate = null;
		} else if (position == 1) {
			startDate = new Date();
			startDate.setHours(0);
			startDate.setMinutes(0);
			startDate.setSeconds(0);
			endDate = getNextDay(startDate);
			endDate.setHours(0);
			endDate.setMinutes(0);
			endDate.setSeconds(0);
		} else if (position == 2) {
			Date tomorrow = getNextDay(new Date());
			startDate = new Date(tomorrow.getTime());
			startDate.setHours(0);
			startDate.setMinutes(0);
			startDate.setSeconds(0);
			endDate = getNextDay(tomorrow);
			endDate.setHours(0);
			endDate.setMinutes(0);
			endDate.setSeconds(0);
		} else if (position == 3 && startDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
			d.put("name", "Date: " + sdf.format(startDate));
		}
		lv.setAdapter(lv.getAdapter());
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_REGION:
			builder.setTitle("Select region");
			// Android builds each dialog once per id and reuses it on later showDialog calls, so
			// these items are those present when it was first shown.
			builder.setSingleChoiceItems(regions, lastRegion,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							setRegion(id);
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_DATE:
			builder.setTitle("Select date");
			builder.setSingleChoiceItems(dates, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							setDate(id);
							if (id == 3) {
								// Let the user pick a specific date
								Intent i = new Intent(BrowseActivity.this,
										DateSelectorActivityDialog.class);
								startActivityForResult(i, REQUEST_DATE);
							}
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_DATE && resultCode == RESULT_OK) {
			// A missing extra falls back to 0; the picked day is then cut to local midnight and
			// the range ends at the following midnight.
			Long time = data.getLongExtra(DateSelectorActivityDialog.INTENT_EXTRA_DATE, 0l);
			startDate = new Date(time);
			startDate.setHours(0);
			startDate.setMinutes(0);
			startDate.setSeconds(0);
			endDate = getNextDay(startDate);
			endDate.setHours(0);
			endDate.setMinutes(0);
			endDate.setSeconds(0);
			ListView lv = (ListView) findViewById(R.id.category_list);
			HashMap<String, Object> d = (HashMap<String, Object>) lv
					.getAdapter().getItem(1);
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
			d.put("name", "Date: " + sdf.format(startDate));
			lv.setAdapter(lv.getAdapter());
		}
	}

	public void performSearch(String categoryId) {
		Intent i = new Intent(this, SearchActivity.class);
		i.setAction(Intent.ACTION_SEARCH);
		// Every search carries the category as the URI host; region and date extras are added only
		// when a value has been set.
		i.setData(Uri.parse(SCHEME_CATEGORY + "://" + categoryId));
		if (regionId != null) {
			i.putExtra(SearchActivity.INTENT_EXTRA_REGIONID, regionId);
		}
		if (startDate != null) {
			i.putExtra(SearchActivity.INTENT_EXTRA_START_DATE, startDate.getTime());
		}
		if (endDate != null) {
			i.putExtra(SearchActivity.INTENT_EXTRA_END_DATE, endDate.getTime());
		}
		startActivity(i);
	}
}
