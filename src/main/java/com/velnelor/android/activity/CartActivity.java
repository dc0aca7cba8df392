/*
 * Shows the shopping cart screen. It picks either an empty layout or a list of basket items, with
 * the selected item's ticket details, a per-second countdown of minutes left and a two-step
 * checkout. Cart state lives in static fields (basket, cartLooper) shared with other screens, and
 * the remaining minutes come from FeaturedActivity.cartTimer. onStart picks the layout and is
 * called again after a delete or a clear to redisplay. Checkout passes through
 * DIALOG_IMPORTANT_INFO, then DIALOG_TNC, before CheckoutActivity is launched with the basket's
 * checkout data. When the minutes reach zero, the basket and session id are cleared and the screen
 * restarts if it is visible.
 */
package com.velnelor.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelor.android.CartTimer;
import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.model.Basket;
import com.velnelor.android.model.BasketItem;
import com.velnelor.android.tasks.DeleteBasketItemTask;
import com.velnelor.android.tasks.RestartSessionTask;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.android.webview.TermsWebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class CartActivity extends BaseVelnelorActivity {
	/**
	 * Context menu item ids, matched by item id in onContextItemSelected.
	 */
	private static final int MENU_CHANGE_ID = 3;
	private static final int MENU_REMOVE_ID = 1;
	private static final int MENU_CLEAR_CART_ID = 2;
	private static final int MENU_VIEW_DETAILS_ID = 4;

	/**
	 * Dialog ids for showDialog and onCreateDialog. Checkout goes IMPORTANT_INFO then TNC, and
	 * CHECKOUT_WARNING appears when the cart is opened through a cart-scheme intent.
	 */
	private static final int DIALOG_CHECKOUT_WARNING = 1;
	private static final int DIALOG_IMPORTANT_INFO = 2;
	private static final int DIALOG_TNC = 3;

	/**
	 * Rebuilt by each showCartItems call; its rows are the HashMaps built there, so
	 * onContextItemSelected can read "basket_item_line_id" back from a row.
	 */
	private static ListAdapter cartAdapter;
	
	/**
	 * Scheme of the intent data that makes initCart start or reset the cart timer and show the
	 * checkout warning.
	 */
	public static final String SCHEME_CART = "cart";
	
	/**
	 * Starting count of minutes for the countdown in startOrResetTimer2.
	 */
	public static int CART_TIMEOUT_MINS = 15;
	/**
	 * Null means no cart, and onStart then shows the empty layout; the delete task callback
	 * replaces it and resetCartAndSession clears it.
	 */
	public static Basket basket = null;
	/**
	 * startOrResetTimer2 also checks it before posting display updates and the cart reset to the
	 * main thread.
	 */
	public static Looper cartLooper = null;
	
	/**
	 * Position of the row last long-pressed, read by onCreateContextMenu and the remove action; -1
	 * means no row.
	 */
	private int listItemClicked = -1;
	/**
	 * Read in the timeout branch to decide whether the screen relaunches after the cart is
	 * cleared.
	 */
	private boolean isVisible = true;
	/** Runs the refresh loop of updateTimeRemaining, one at a time, while the cart shows. */
	private final Handler timeHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// cartLooper is non-null only between onStart/onResume and onPause/onStop, so updateTimeRemaining
		// starts its refresh loop only while the cart is showing.
		cartLooper = getMainLooper();
		isVisible = true;
		
		// Without a basket there is nothing to count down, so the shared timer is stopped before
		// the empty layout is shown.
		if(basket == null) {
			if(FeaturedActivity.cartTimer!=null)
				FeaturedActivity.cartTimer.stopTimer();
			
			setContentView(R.layout.cart_empty);
		}else
			initCart(basket);
		setupTopButtons(this, null);
	}
	
	/**
	 * Fills the static basket with one fixed item of quantity 2 and a matching total; its date
	 * keeps the "dd/MM/yyyy" prefix and space that displayTicketForItem parses.
	 */
	public void addDummyCartItem() {
		basket = new Basket();

		ArrayList<BasketItem> basketItems = new ArrayList<BasketItem>();

		BasketItem dummyItem = new BasketItem();
		dummyItem.setTitle("test");
		dummyItem.setVenue("Someplace");
		dummyItem.setSeats("d1:d10");
		dummyItem.setDate("22/04/2011 Tue 13:45");
		dummyItem.setQuantity("2");
		dummyItem.setPrice("R120.00");
		basketItems.add(dummyItem);

		basket.setBasketItems(basketItems);
		basket.setBasketTotalPrice("R120.00");
    }

	@Override
	protected void onPause() {
	    super.onPause();
	    // Stops updateTimeRemaining from starting a new loop, but a loop already posted keeps
	    // running until onStop removes it.
	    cartLooper = null;
	    isVisible = false;
    }

	@Override
	protected void onResume() {
	    super.onResume();
	    cartLooper = getMainLooper(); //shown again after a pause without a stop
	    isVisible = true;
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    cartLooper = null;
	    isVisible = false;
	    // Ends the refresh loop; without this the runnable would keep rescheduling itself every
	    // second while hidden.
	    timeHandler.removeCallbacksAndMessages(null);
    }

	/**
	 * Needs a non-null basket and item list. An empty list falls through to the empty layout, the
	 * same as a null basket in onStart.
	 */
	public void initCart(Basket basket) {
		final ArrayList<BasketItem> basketItems = basket.getBasketItems();
		if(basketItems.size() > 0) {
			setContentView(R.layout.cart);
			Intent i = getIntent();
			if (getParent() != null) {
	        	i = getParent().getIntent();
	        }
			if(i!=null && i.getData()!=null && i.getData().getScheme().equals(SCHEME_CART)) {
				i.getData().getHost();
				i.setData(null); //so that it doesn't get handled again
				
				// Run before updateTimeRemaining below, whose loop reads
				// cartTimer.getRemainingMins.
				startOrResetTimer();
				showDialog(DIALOG_CHECKOUT_WARNING);
			}
			
			// The cart layout must already be set, since this and the lines after it look up its
			// views.
			showCartItems(basketItems);
			
			updateTimeRemaining();
			TextView cartTotalPriceTxt = (TextView) findViewById(R.id.cart_total_price);
			cartTotalPriceTxt.setText(basket.getBasketTotalPrice());
			
			//initialize the buy action views
			Button btnCheckout = (Button) findViewById(R.id.cart_btn_checkout);
			btnCheckout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_IMPORTANT_INFO);
				}
			});
		}else {
			if(FeaturedActivity.cartTimer!=null)
				FeaturedActivity.cartTimer.stopTimer();
			
			setContentView(R.layout.cart_empty);
		}
	}
	
		/**
		 * The label uses "mins" only when the count is above 1. For example, 3 gives "Total (3
		 * mins left)" and 1 gives "Total (1 min left)", while 0 gives "Total (0 min left)" and
		 * then triggers the reset.
		 */
		public void updateTimeRemaining() {
			final TextView timerDisplay = (TextView) findViewById(R.id.cart_time_remaining);
			if(cartLooper!=null) {
				timeHandler.removeCallbacksAndMessages(null); //the loop of an earlier onStart
				// refreshes the remaining time every second until the cart times out
				timeHandler.post(new Runnable() {
					@Override
					public void run() {
						final int count = FeaturedActivity.cartTimer.getRemainingMins();
						timerDisplay.setText("Total ("+count+" min"+((count>1)?"s":"")+" left)");
						if(count>0)
							timeHandler.postDelayed(this, 1000);
						else {
							// The relaunch reuses this activity's intent; its cart data was set to
							// null in initCart, so onStart sees a null basket and shows the empty
							// layout without the warning.
							resetCartAndSession(); //clear the cart and sessions
							if(isVisible) { //restart the activity if it is visible
								Intent intent = getIntent();
								finish();
								startActivity(intent);
							}
						}
					}
				});
			}
	    }

	/**
	 * Creates and starts the shared CartTimer on first use; later calls reset it, so reopening
	 * through the cart scheme restarts the countdown instead of adding a second timer.
	 */
	private void startOrResetTimer() {
		if(FeaturedActivity.cartTimer==null) {
    		Log.d(Constants.LOG_TAG, "Starting cart timer service");
    		FeaturedActivity.cartTimer = new CartTimer(this);
    		FeaturedActivity.cartTimer.start();
    	}else
    		FeaturedActivity.cartTimer.reset();
	}
	
	/**
	 * Counts minutes on its own Handler. Each run, 60 seconds apart, takes one off the count,
	 * updates the label and toasts at the alert marks. With 15 as the start, the first run gives
	 * 14, toasts appear at 10, 5, 2 and 1, and the fifteenth run gives 0 and resets the cart.
	 */
	private void startOrResetTimer2() {
		final Runnable timeout;
		// Minute marks that trigger a warning toast.
		final int[] alerts = new int[] {1,2,5,10};
		final TextView timerDisplay = (TextView) findViewById(R.id.cart_time_remaining);
		final Handler handler = new Handler(getApplicationContext().getMainLooper());

		timeout = new Runnable() {
			int count = CART_TIMEOUT_MINS;

			public void run() {
				count--;
				// The label update and the reset are only posted while the cart is showing; the
				// toasts are shown either way.
				if(cartLooper!=null) {
					final Handler h = new Handler(cartLooper);
					h.post(new Runnable() {
						@Override
						public void run() {
							timerDisplay.setText("Total ("+count+" min"+((count>1)?"s":"")+" left)");
						}
					});
				}
				
				int search = Arrays.binarySearch(alerts, count); //alerts must be sorted for this to work
				if(search >=0 ) {
					Toast.makeText(CartActivity.this, "Your cart will time out in "+count+" minute"+((count>1)?"s":""), Toast.LENGTH_LONG).show();
				}
				
				if(count == 0) {
					Toast.makeText(CartActivity.this, "Your cart has timed out. Please add items again.", Toast.LENGTH_LONG).show();
					if(cartLooper!=null) {
						Handler h = new Handler(cartLooper);
						h.post(new Runnable() {
							@Override
							public void run() {
								resetCartAndSession(); //clear the cart and sessions
							}
						});
					}
				}else
					handler.postDelayed(this, 60000);
			}
		};
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, 60000);
	}
	
	/**
	 * Maps each item to a HashMap, but binds only title, quantity and price to row views; the
	 * other keys stay in the map for lookup. The list must be non-empty, as the last line displays
	 * item 0, and initCart only calls this for a size above zero.
	 */
	private void showCartItems(final ArrayList<BasketItem> basketItems) {
			ArrayList<HashMap<String, String>> basketItemList = new ArrayList<HashMap<String, String>>();
			
			for (BasketItem basketItem : basketItems) {
			    HashMap<String, String> basketItemMap = new HashMap<String, String>();
			    basketItemMap.put("basket_item_line_id", basketItem.getBasketItemLineId());
			    basketItemMap.put("title", basketItem.getTitle());
			    basketItemMap.put("venue", basketItem.getVenue());
			    basketItemMap.put("date", basketItem.getDate());
			    basketItemMap.put("quantity", basketItem.getQuantity());
			    basketItemMap.put("price", basketItem.getPrice());
			    basketItemMap.put("seats", basketItem.getSeats());
			    basketItemList.add(basketItemMap);
			}
			
			cartAdapter = new SimpleAdapter(this, basketItemList,
					R.layout.cart_item, new String[] { "title", "quantity", "price" }, new int[] {
							R.id.cart_item_name, R.id.cart_item_quantity,
							R.id.cart_item_price });

			ListView lv = (ListView) findViewById(R.id.cart_list);
			lv.setAdapter(cartAdapter);
			registerForContextMenu(lv);
			
			lv.getCount();

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					displayTicketForItem(basketItems, position);
				}
			});
			
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View arg1,
				        int position, long arg3) {
					listItemClicked = position;
					// Opening the menu after listItemClicked is stored lets onCreateContextMenu
					// find the pressed row.
					return parent.showContextMenu();
				}
			});
			
			displayTicketForItem(basketItems, 0); //default
	}
	
	/**
	 * Shows the chosen item's ticket. The date keeps only the text before its first space, parses
	 * it as day/month/year and reformats it as weekday, day, short month and two-digit year. If
	 * that fails, the raw date is shown.
	 */
	private void displayTicketForItem(ArrayList<BasketItem> basketItems, int position) {
		BasketItem ticket = basketItems.get(position);
		
		SimpleDateFormat originalFmt = new SimpleDateFormat("dd/MM/yyyy");
    	String originalDate = ticket.getDate();
    	String prettyDate;
    	try {
	    	Date createdDate = originalFmt.parse(originalDate.substring(0, originalDate.indexOf(" ")));
	    	SimpleDateFormat newFmt = new SimpleDateFormat("EEE, dd MMM yy");
	    	prettyDate = newFmt.format(createdDate);
    	}catch(ParseException | IndexOutOfBoundsException e) { // a date with no space too
    		prettyDate = originalDate;
    	}

		((TextView)findViewById(R.id.cart_ticket_name)).setText(ticket.getTitle());
		((TextView)findViewById(R.id.cart_ticket_venue)).setText(ticket.getVenue());
		((TextView)findViewById(R.id.cart_ticket_date)).setText(prettyDate);
		((TextView)findViewById(R.id.cart_ticket_quantity)).setText(ticket.getQuantity());
		((TextView)findViewById(R.id.cart_ticket_seat_range)).setText(ticket.getSeats());
	}
	
	public void clearCart() {
		AlertDialog dialog = new AlertDialog.Builder(CartActivity.this)
        .setTitle(R.string.clear_cart_title)
        .setMessage(R.string.clear_cart_message)
        .setPositiveButton(R.string.clear_cart_btn_positive, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dlgInt, int arg1) {
                dlgInt.dismiss();
                resetCartAndSession();
                onStart(); //redisplay: the empty cart, its timer stopped
                // a new session, as a relaunched screen starts one in onResume
                new RestartSessionTask(CartActivity.this, new RestartSessionTask.OnSessionListener() {
                    public void onCompleted() {}
                }).execute();
            }
        })
        .setNegativeButton(R.string.clear_cart_btn_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlgInt, int which) {
            	dlgInt.dismiss();
            }
        })
        .create();
		dialog.show();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The pressed row: listItemClicked is set by the long-click listener, which opens this menu
		ListView lv = (ListView) v;
		// ListView children are only the visible rows, so the child index is the position minus
		// the first visible one. For example, position 7 with row 5 first visible gives child 2.
		TextView tv = (TextView) lv.getChildAt(listItemClicked - lv.getFirstVisiblePosition()).findViewById(R.id.cart_item_name);
		String eventName = tv.getText().toString();
		menu.setHeaderTitle(eventName!=null?" "+eventName:"Menu");
		// Increments to order the items 0, then 1.
		int menuId = 0;
		menu.add(0, MENU_REMOVE_ID, menuId++, "Remove from cart");
		menu.add(0, MENU_CLEAR_CART_ID, menuId++, "Clear cart");
	}

	/**
	 * Delegates to the framework's context-item handler.
	 */
	public boolean onContextItemClicked(MenuItem item) {
		return onContextItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) {
		    case MENU_REMOVE_ID:
				ListView v = (ListView) findViewById(R.id.cart_list);
				// Fetches the row map at the stored position, so the line id belongs to the
				// pressed row.
				HashMap<String, String> ticket = (HashMap<String, String>) v.getAdapter().getItem(listItemClicked);
				final String basketItemId = ticket.get("basket_item_line_id");
				listItemClicked=-1; //clear the selection before the delete task runs
				// On success the callback replaces the static basket and reruns onStart. That
				// shows the updated list, or the empty layout when the returned basket is null or
				// has no items.
				new DeleteBasketItemTask(
						CartActivity.this, new DeleteBasketItemTask.OnDeleteBasketItemListener(){
							@Override
							public void onDelete(Basket delBasket) {
								//call onStart to redisplay the cart with the updated basket
								basket = delBasket;
								onStart();
							}
						}).execute(basketItemId);
				return true;
		    case MENU_CLEAR_CART_ID:
		    	clearCart();
		        return true;
	    }
	    // Ids not handled here go to the default handling.
	    return super.onContextItemSelected(item);
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called through showDialog, which creates a managed dialog once per id and reuses it, so
		// the web page and listeners below are set up on first creation.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dlgVal = null;

		switch (id) {
		case DIALOG_CHECKOUT_WARNING:
		{
			builder.setTitle("Ticket Desk");
			builder.setMessage("You have 15 minutes to checkout");
			builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlgVal = builder.create();
			break;
		}
		case DIALOG_IMPORTANT_INFO: {
			builder.setTitle("Important");
			View checkout_info = LayoutInflater.from(this).inflate(R.layout.important_dialog,
			                               (ViewGroup) findViewById(R.id.important_info_layout_root));
			final TextView loadingText = (TextView) checkout_info.findViewById(R.id.important_text);

			WebView wv = (WebView) checkout_info.findViewById(R.id.checkout_info_webview);
			// The close button stays disabled until the client below re-enables it.
			wv.loadUrl("http://api.ticketdesk.example/cloud/Important_android.html");

			final Button btnClose = (Button) checkout_info.findViewById(R.id.tnc_close);
			btnClose.setEnabled(false); //disable the button until the url is loaded
			
			// The client is handed the close button and the loading text, so it can change them as
			// the page loads.
			TermsWebView webViewClient = new TermsWebView(this, btnClose, loadingText);
			wv.setWebViewClient(webViewClient);
			
			builder.setView(checkout_info);
			
			final Dialog checkoutDialog = builder.create();
			
			
			// Closing leads straight to the terms dialog, so checkout always passes through both
			// steps.
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkoutDialog.dismiss();
					showDialog(DIALOG_TNC);
				}
			});
			
			dlgVal = checkoutDialog;
			break;
		}
		case DIALOG_TNC:
			builder.setTitle("Terms & Conditions");
			builder.setMessage("By continuing, you agree to have read and accepted the Terms and Conditions");
			
			builder.setPositiveButton("I Agree, Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// Both buttons copy the basket's checkout data into CheckoutActivity's static
					// field before launching the next screen.
					CheckoutActivity.checkoutData = basket.getCheckoutData();
					Intent i = new Intent(CartActivity.this, CheckoutActivity.class);
					startActivity(i);
				}
			});
			builder.setNegativeButton("Read Terms & Conditions", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(CartActivity.this, TermsAndConditionsActivity.class);
					CheckoutActivity.checkoutData = basket.getCheckoutData();
					// Launches the terms screen with to_checkout set to true.
					i.putExtra("to_checkout", true);
					startActivity(i);
				}
			});

			View terms_info = LayoutInflater.from(this).inflate(R.layout.checkout_info,
					(ViewGroup) findViewById(R.id.checkout_info_layout_root));
			builder.setView(terms_info);

			dlgVal = builder.create();
			break;
		}
		return dlgVal;
	}
	
	/**
	 * Resets the shared state only; views and the timer are left as they are, so callers redisplay
	 * through onStart or a relaunch.
	 */
	private void resetCartAndSession() {
		basket = null;
		DataHolderV2.sessionId = "";
	}

}
