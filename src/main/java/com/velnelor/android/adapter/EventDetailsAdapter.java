/*
 * Supplies list rows for an event's detail sections, each a title plus body text. The constructor
 * sorts sections by title, moves the first one titled "Description" (in any case) to the front,
 * and records the screen size. getView fills a recycled or inflated row. It turns the refunds
 * section into a link to the terms screen. It also gives bodies taller than 110 pixels a show-more
 * toggle. The collapsed array is keyed by position and kept across row recycling; getView and the
 * click listeners it attaches both read and write it.
 */
package com.velnelor.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelor.android.R;
import com.velnelor.android.activity.TermsAndConditionsActivity;
import com.velnelor.android.model.Details;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EventDetailsAdapter extends BaseAdapter {
	private ArrayList<Details> data;
	private Context context;
	private final String REFUND_KEY = "Refunds And Cancellations";
	private int width;
	private int height;
	/**
	 * Per-position flags: true means the body is clipped to 100 pixels, false means it is fully
	 * shown. No entry means not yet decided, which getView treats as collapsed.
	 */
	private SparseArray<Boolean> collapsed;
	
	public EventDetailsAdapter(Context context, ArrayList<Details> data) {
		super();
		collapsed = new SparseArray<Boolean>();
		if (data != null) {
			// Sorts the caller's own list in place, so the caller sees the new order too; every
			// title must be non-null for compareTo.
			Collections.sort(data, new Comparator<Details>() {

				public int compare(Details object1, Details object2) {
					return object1.getDescription().compareTo(object2.getDescription());
				}
			});
			Details description = null;
			// Only the first case-insensitive match is removed. The loop stops at once, so
			// removing while indexing skips nothing, and any later "Description" section keeps its
			// sorted place.
			for (int i = 0; i < data.size(); i++) {
				Details detail = data.get(i);
				if(detail.getDescription().equalsIgnoreCase("Description")){
					description = detail;
					data.remove(i);
					break;
				}
			}
			ArrayList<Details> newData = new ArrayList<Details>();
			if(description!=null){
				newData.add(description);
			}
			// Description comes first, then the rest in title order; with a null list, data stays
			// null and getCount reports zero rows.
			newData.addAll(data);
			
			this.data = newData;
		}
		// Position 0, the Description section when one exists, starts expanded; other long bodies
		// start collapsed.
		collapsed.put(0, false);
		WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		this.context = context;
        this.width = display.getWidth();   // deprecated
        this.height = display.getHeight(); // deprecated
	}

	@Override
	public int getCount() {
		return (data==null)?0:data.size();
	}

	@Override
	public Details getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view==null){
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_detail_item, null);
		}
		TextView name = (TextView) view.findViewById(R.id.event_detail_item_name);
		final TextView description = (TextView) view.findViewById(R.id.event_detail_item_description);
		final ImageView showMore = (ImageView) view.findViewById(R.id.event_detail_item_description_show_more);
		Details itemData = getItem(position);
		name.setText(itemData.getDescription());
		description.setText(itemData.getContent().trim());
		// Rows are recycled, so the height and both click listeners are reset each time rather
		// than keeping another position's clipping or handler.
		description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		description.setOnClickListener(null);
		view.setOnClickListener(null);
		// Matched by exact, case-sensitive title; the body is replaced by the underlined link
		// label and the arrow is hidden.
		if(itemData.getDescription().equals(REFUND_KEY)){
			SpannableString content = new SpannableString("View Refunds & Cancellations");
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			description.setText(content);
			description.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, TermsAndConditionsActivity.class);
					context.startActivity(i);
				}
			});
			showMore.setVisibility(View.GONE);
		} else {
			// Measures the body at full screen width with unbounded height, to learn its unclipped
			// height whatever size the row has now.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			description.measure(widthSpec, heightSpec);
			
	        if (description.getMeasuredHeight() > 110) {
	        	// Example: a 300-pixel body at position 2, seen for the first time, has no flag,
	        	// so it is clipped to 100 and flagged true.
	        	if (collapsed.get(position)!=null && collapsed.get(position) == false) {
		        	showMore.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_show_more_up));
		        	description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		        	collapsed.put(position, false);
	        	} else {
		        	showMore.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_show_more));
		        	description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 100));
		        	collapsed.put(position, true);
	        	}
	        	// Flips the flag of the position bound here and swaps arrow and height to match;
	        	// the same listener goes on the whole row and on the text.
	        	View.OnClickListener expandView = new View.OnClickListener() {
					public void onClick(View v) {
						if(collapsed.get(position)!=null && collapsed.get(position) == true){
				        	showMore.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_show_more_up));
				        	description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				        	collapsed.put(position, false);
			        	} else {
				        	showMore.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_show_more));
				        	description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 100));
				        	collapsed.put(position, true);
			        	}
					}
				};
				view.setOnClickListener(expandView);
				description.setOnClickListener(expandView);
	        	
				showMore.setVisibility(View.VISIBLE);
	        } else {
	        	showMore.setVisibility(View.GONE);
	        }
		}
		return view;
	}

}
