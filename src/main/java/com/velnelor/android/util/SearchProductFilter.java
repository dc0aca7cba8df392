package com.velnelor.android.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnelor.android.R;
import com.velnelor.android.model.Product;

import java.util.ArrayList;

/**
 * Builds a row of product filter buttons for search, one All button plus one per product in the
 * search categories, and tracks which single button is selected. The selected button is shown
 * disabled and the others enabled. selectedButton indexes filterButtons, and productId holds the
 * chosen product, or null for All. A click updates both and posts onSelected to the UI thread,
 * where getProductId reads the new choice. setupFilterButtons must run before either
 * setSelectedButton, since the constructor leaves the array empty.
 */
public class SearchProductFilter {
	
	Button[] filterButtons;
	private Activity context;
	/**
	 * Index into filterButtons of the selected, disabled button; it is -1 until setup.
	 */
	int selectedButton = -1;
	/**
	 * Survives setup, so a product chosen earlier is selected again when the buttons are rebuilt.
	 */
	String productId = null;
	private Runnable onSelected;

	public SearchProductFilter(Activity context, Runnable onSelected) {
		this.context = context;
		this.onSelected = onSelected;
		
		filterButtons = new Button[0];
	}

	public void setupFilterButtons(LinearLayout btnPanel) {
		
		String[] inclusions = context.getResources().getStringArray(R.array.only_categories_search);
		ArrayList<Product> products = DataHolderV2.getProductsOnly(inclusions);
		
		// One slot more than the number of products, for the All button at index 0.
		filterButtons = new Button[products.size() + 1];
		selectedButton = 0;
		
		// Integer share of 100 per button: 3 products give 4 buttons of weight 25, and 5 products
		// give 6 buttons of weight 16.
		final int buttonWeight = 100 / filterButtons.length;
		
		int index = 0;

		// "All" gets no tag, so a null tag identifies it in setSelectedButton(String). It starts
		// disabled only when it is the selection.
		View v = getProductButton("All", "_all", productId != null, buttonWeight);
		filterButtons[index++] = (Button) v.findViewById(R.id.search_btn_product_filter);
		btnPanel.addView(v);
		
		if(productId == null){
			selectedButton = 0;
		}
		
		for (Product product : products) {
			
			v = getProductButton(product.getName(), product.getId(), true, buttonWeight);
			
			// When productId matches no product, selectedButton stays 0 and All is selected.
			if(productId!=null && productId.equals(product.getId())){
				selectedButton = index;
			}
			
			filterButtons[index++] = (Button) v.findViewById(R.id.search_btn_product_filter);
			btnPanel.addView(v);
		}
		
		// The first and last buttons get end-cap backgrounds over the plain one set in
		// getProductButton. With no products, both calls hit the All button and the last one wins.
		filterButtons[0].setBackgroundResource(R.drawable.qsb_first_button_background);
		filterButtons[filterButtons.length - 1].setBackgroundResource(R.drawable.qsb_last_button_background);
		
		setSelectedButton(filterButtons[selectedButton]);
		
	}
	
	/**
	 * Inflates one button layout; the listener captures the product id, or _all for the All
	 * button.
	 */
	private View getProductButton(String text, final String id, final boolean enabled, int weight){
		View btnView = LayoutInflater.from(context).inflate(R.layout.inc_search_products_button, null);
		
		final Button button = (Button) btnView.findViewById(R.id.search_btn_product_filter);
		button.setText(text);
		
		if(!"_all".equals(id)){
			button.setTag(id);
		}

		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The selection changes before productId, and the callback runs after both, so
				// onSelected sees the new id.
				setSelectedButton(button);
				
				productId = id.equals("_all")? null: id;
				
				//Execute click listener
				if(onSelected!=null)
					context.runOnUiThread(onSelected);
			}
		});

		if(enabled){
			enableButton(button);
		}else{
			disableButton(button);
		}

		button.setBackgroundResource(R.drawable.qsb_button_background);

		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		
		return btnView;
	}
	
	/**
	 * Matches by label text, so products sharing a name would all be disabled and the last index
	 * kept.
	 */
	public void setSelectedButton(Button button){
		enableButton(filterButtons[selectedButton]);
		
		for (int i = 0; i < filterButtons.length; i++) {
			Button b = filterButtons[i];
			if (b.getText().toString().equals(button.getText().toString())) {
				selectedButton = i;
				disableButton(b);
			}
		}
	}
	
	/**
	 * Matches by tag, and a null id selects the untagged All button. The previous selection is
	 * re-enabled first.
	 */
	public void setSelectedButton(String productId){
		
		this.productId = productId;
		
		enableButton(filterButtons[selectedButton]);
		
		for (int i = 0; i < filterButtons.length; i++) {
			Button b = filterButtons[i];
			
			if ((productId == null && b.getTag() == null) || productId!=null && productId.equals(b.getTag())) {
				selectedButton = i;
				disableButton(b);
			}
		}
	}
	
	public void enableButton(Button button) {
		button.setEnabled(true);
		button.setFocusable(true);
	}
	
	public void disableButton(Button button) {
		button.setEnabled(false);
		button.setFocusable(false);
	}
	
	public String getProductId() {
		return productId;
	}
	
	

}
