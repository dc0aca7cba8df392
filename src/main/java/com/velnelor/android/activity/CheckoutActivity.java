/*
 * Takes a logged-in user through paying for an accepted offer. onCreate sends a logged-out user to
 * login and prefills the form from DataHolderV2.accountUserInfo. onStart needs the static
 * checkoutData to be set beforehand and fills the spinners from it. The continue button first runs
 * AcceptOfferTask, keeps its result in the static basket, then posts the card form with
 * PostFormTask; a 3-D Secure response detours through Secure3DActivity and comes back to
 * onActivityResult. Either success path clears the cart, stops the cart timer and starts a fresh
 * session, then closes this screen and offers a calendar entry through eventInfo.
 */
package com.velnelor.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.model.AccountUserInfo;
import com.velnelor.android.model.Basket;
import com.velnelor.android.model.BasketItem;
import com.velnelor.android.model.CheckoutData;
import com.velnelor.android.model.Offer;
import com.velnelor.android.pojo.ThreeDSecureDefinitionPaymentPOJO;
import com.velnelor.android.tasks.AcceptOfferTask;
import com.velnelor.android.tasks.PostFormTask;
import com.velnelor.android.tasks.StartSessionTask;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.android.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class CheckoutActivity extends BaseVelnelorActivity {

	/**
	 * Set by the AcceptOfferTask callback in collectDataAndPost and read by eventInfo and
	 * addToCalender; being static, it outlives this activity instance.
	 */
	public static Basket basket = null;
	/**
	 * Must be assigned by the caller before this activity starts; onStart closes the screen when
	 * it is null and otherwise reads its message, price, budget periods and titles.
	 */
	public static CheckoutData checkoutData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DataHolderV2.isLoggedIn) {
			Intent i = new Intent(this, LoginActivity.class);
			i.setData(Uri.parse("login://checkout"));
			startActivity(i);
			// Finish this activity
			finish();
		}

		setContentView(R.layout.checkout);
		setupTopButtons(this,null);
		
		// Prefills from the stored account. A null field leaves its view as laid out. The title is
		// selected in onStart, once its list is filled.
		AccountUserInfo details = DataHolderV2.accountUserInfo;
		if(details != null){
			setTextVal(R.id.co_credit_card_initials,details.getInitials());
			setTextVal(R.id.co_credit_card_surname,details.getSurname());
			setTextVal(R.id.co_phone,details.getCellphone());
			setTextVal(R.id.co_email_address,details.getEmail());			
		}
	}
	
	/**
	 * Sets text only when both the value and the view exist, so an absent account field keeps the
	 * layout's text.
	 */
	private void setTextVal(int textViewId, String value) {
		TextView textView = (TextView) findViewById(textViewId);
		if (value != null && textView != null) {
			textView.setText(value);
		}
	}
	
	/**
	 * Selects the item equal to the trimmed value, ignoring case; items are cast to String, and if
	 * several match, the last one stays selected. With no match the selection is unchanged.
	 */
	public void setSpinnerVal(int spinnerId, String value) {
		Spinner spinner = (Spinner) findViewById(spinnerId);
		if (value != null && spinner != null) {
			value = value.trim();
			for (int i = 0; i < spinner.getCount(); i++) {
				if (value.equalsIgnoreCase((String) spinner.getItemAtPosition(i))) {
					spinner.setSelection(i);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Button btnContinue = (Button) findViewById(R.id.co_continue);
		// The listener is set on every onStart, replacing the previous one rather than adding
		// another.
		btnContinue.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {				
				getString(R.string.progress_loading);
				collectDataAndPost();
			}
		});
		// Checked before any spinner is filled, because the message, budget period and title views
		// all read checkoutData.
		try {
			if (checkoutData == null) {
				throw new Exception("Invalid state, please checkout from non-empty cart.");
			}
		} catch (Exception e) {
			Utils.handleException(Constants.LOG_TAG,this, e);
			finish();
			return;
		}

		// Months are two-digit strings, so the expiry built in collectDataAndPost always starts
		// with two month digits.
		String[] months = { "01", "02", "03", "04","05", "06", "07", "08","09", "10", "11", "12" };
		String[] years = new String[7];
		// Date.getYear counts from 1900, so adding 1900 gives the calendar year; the list holds
		// that year and the six after it.
		int startYear = (new Date()).getYear() + 1900;
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(startYear + i);
		}

		TextView tMsg = (TextView) findViewById(R.id.co_message);
		tMsg.setText(checkoutData.getMessage() + "\n" + "Your credit card will be charged "+ checkoutData.getPrice());
		
		Spinner expMonth = (Spinner) findViewById(R.id.co_credit_card_exp_month);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, months);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expMonth.setAdapter(adapter);

		Spinner expYear = (Spinner) findViewById(R.id.co_credit_card_exp_year);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, years);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expYear.setAdapter(adapter2);

		Spinner bgtPrd = (Spinner) findViewById(R.id.co_credit_card_budget_period);
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, checkoutData.getBudgetPeriods());
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bgtPrd.setAdapter(adapter3);

		Spinner spnTitle = (Spinner) findViewById(R.id.co_credit_card_title);
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, checkoutData.getTitles());
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnTitle.setAdapter(adapter4);
		// Runs after adapter4 is set, because setSpinnerVal can only match items already in the
		// title list.
		if(DataHolderV2.accountUserInfo != null){
			setSpinnerVal(R.id.co_credit_card_title,DataHolderV2.accountUserInfo.getTitle());
		}

	}

	public void collectDataAndPost() {
		// The offer is accepted first; the fields are read and the payment posted only when
		// AcceptOfferTask reports completion, so the form values are those current at that moment.
		AcceptOfferTask task = new AcceptOfferTask(this,
				new AcceptOfferTask.OnAcceptOfferListener() {

					public void onComplete(Basket aBasket) {
						basket = aBasket;

						new HashMap<String, String>();
						String expiryDate = (String) ((Spinner) findViewById(R.id.co_credit_card_exp_month)).getSelectedItem();
						String year = (String) ((Spinner) findViewById(R.id.co_credit_card_exp_year)).getSelectedItem();
						// Builds MMYY: substring(2) drops the first two digits of the four-digit
						// year, so month "07" with a year ending in "31" gives "0731".
						expiryDate = expiryDate + year.substring(2);
						
						PostFormTask.PostFormCheckoutDTO postFormDTO = new PostFormTask.PostFormCheckoutDTO();
						postFormDTO.setBudgetPeriod(((Spinner) findViewById(R.id.co_credit_card_budget_period)).getSelectedItem().toString());
						postFormDTO.setCardHoldersNumber(((TextView) findViewById(R.id.co_credit_card_number)).getText().toString());
						postFormDTO.setCVV(((TextView) findViewById(R.id.co_credit_card_cvv)).getText().toString());
						postFormDTO.setEmailAddress(((TextView) findViewById(R.id.co_email_address)).getText().toString());
						postFormDTO.setExpiryDate(expiryDate);
						postFormDTO.setInitials(((TextView) findViewById(R.id.co_credit_card_initials)).getText().toString());
						postFormDTO.setPhone(((TextView) findViewById(R.id.co_phone)).getText().toString());
						postFormDTO.setSurname(((TextView) findViewById(R.id.co_credit_card_surname)).getText().toString());
						postFormDTO.setTitle(((Spinner) findViewById(R.id.co_credit_card_title)).getSelectedItem().toString());
						postFormDTO.setCheckout("Process");
						
						
						PostFormTask postFormTask = new PostFormTask(CheckoutActivity.this,
								postFormDTO, new PostFormTask.OnPostFormListener() {
									@Override
									public void onSuccess(String msg) {
										// The server message is turned from HTML into plain text
										// for display; the cart is torn down only when the user
										// presses OK.
										new AlertDialog.Builder(CheckoutActivity.this)
												.setTitle(R.string.checkout_success_title)
												.setMessage(Utils.htmlToText(msg))
												.setPositiveButton(android.R.string.ok, 
														new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick( DialogInterface dialog,int which) {
																// Clears the cart held by CartActivity and stops the
																// shared cart timer before a new session is started.
																CartActivity.basket = null;
																if(FeaturedActivity.cartTimer != null){
																	FeaturedActivity.cartTimer.stopTimer();
																}
																// finish and eventInfo run only after the new
																// session has started; eventInfo still reads the
																// static basket, which this path leaves set.
																new StartSessionTask(CheckoutActivity.this, new StartSessionTask.OnSessionListener() {													
																	@Override
																	public void onCompleted() {
																		finish();						
																		eventInfo();
																	}
																}).execute();
															
															}
														}).create().show();
									}

									@Override
									public void onSuccess3d(final ThreeDSecureDefinitionPaymentPOJO secure3d) {
									}

									@Override
									public void onError(String msg) {
										// A failure only shows the server message; the form stays
										// filled, so the user can correct it and press continue
										// again.
										new AlertDialog.Builder(CheckoutActivity.this)
										.setTitle(R.string.checkout_fail_title)
										.setMessage(Utils.htmlToText(msg))
										.setPositiveButton(android.R.string.ok, 
												new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick( DialogInterface dialog,	int which) {
														dialog.dismiss();
													}
												}).create().show();
									}

									@Override
									public void onCompleted(Offer offer) {
									}

								},
								new PostFormTask.On3DSecureListener() {
									// Request code 1 here is the one onActivityResult checks; a
									// null definition starts nothing.
									public void on3DSecureEnabled(final ThreeDSecureDefinitionPaymentPOJO secure3d) {										
										if (secure3d != null) {	
											Intent i = new Intent(CheckoutActivity.this,Secure3DActivity.class);
											i.putExtra("Secure_3D_Data", secure3d);
											startActivityForResult(i, 1);
										} 
									}
								});
						postFormTask.execute();
					}
				});
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled; any other result leaves the form as it
		// was and shows no dialog.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The returned extra is HTML, which HtmlCleaner repairs into a tree before it is
				// searched.
				String html = data.getStringExtra("SECURE3D_BUNDLE_DATA");										
				HtmlCleaner cleaner = new HtmlCleaner();
				TagNode root = cleaner.clean(html);
				// Uses the first element named CurrentSelection; HTML with none, such as a bank's
				// error page, is a failure.
				TagNode[] currentSelElements = root.getElementsByName("CurrentSelection", true);
				TagNode currentSelElement = currentSelElements.length > 0 ? currentSelElements[0] : null;
				
				// Success needs a msgtype attribute whose lower-cased value is "complete"; the
				// message then shown is the element's Value attribute.
				if(currentSelElement != null && (currentSelElement.hasAttribute("msgtype") || currentSelElement.hasAttribute("MsgType")) && "complete".equals(currentSelElement.getAttributeByName("msgtype").toLowerCase())){
					new AlertDialog.Builder(CheckoutActivity.this)
					.setTitle(R.string.checkout_success_title)
					.setMessage(Utils.htmlToText(currentSelElement.getAttributeByName("Value")))
					.setPositiveButton(android.R.string.ok, 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick( DialogInterface dialog,
										int which) {
									// Same teardown as a direct success: clear the cart, stop the
									// timer, start a new session, then finish and run eventInfo.
									CartActivity.basket = null;
									if(FeaturedActivity.cartTimer != null){
										FeaturedActivity.cartTimer.stopTimer();
									}
									new StartSessionTask(CheckoutActivity.this, new StartSessionTask.OnSessionListener() {													
										@Override
										public void onCompleted() {
											finish();
											eventInfo();						
										}
									}).execute();
								}
							}).create().show();
				}else{
					// Any other outcome shows fixed advice to contact the bank instead of a server
					// message.
					new AlertDialog.Builder(CheckoutActivity.this)
					.setTitle(R.string.checkout_fail_title)
					.setMessage(Utils.htmlToText("Please contact your bank to enable 3D Secure payment."))
					.setPositiveButton(android.R.string.ok, 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick( DialogInterface dialog,	int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void eventInfo(){
		// addToCalender uses only the first item's title, date and venue, so a basket with more
		// items gets a centred toast instead of a calendar entry.
		ArrayList<BasketItem> basketItems = basket.getBasketItems();
		if(basketItems.size() <=1){
			addToCalender();
		}else{
			makeToast(R.string.add_from_event_detail);
		}

	}
	
	private void addToCalender() {
		ArrayList<BasketItem> basketItems = basket.getBasketItems();
		BasketItem item = basketItems.get(0);
		String eventName = item.getTitle();
		String eventDate = item.getDate();
		String eventVenue = item.getVenue();
		Date date1 = null;
		// The date must match day/month/year, a day-name abbreviation in the device locale and
		// 24-hour time; a string that doesn't is logged and leaves date1 null, so no calendar
		// screen opens.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy EEE HH:mm");
		try {
			date1 = sdf.parse(eventDate);
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		
		if(date1 != null){
			// ACTION_EDIT on the calendar event type opens the device's event editor prefilled;
			// begin and end are the same instant, so the event has no duration, and it repeats
			// yearly.
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");		
			intent.putExtra("beginTime", date1.getTime());
			intent.putExtra("rrule", "FREQ=YEARLY");
			intent.putExtra("eventLocation", eventVenue);
			intent.putExtra("description", "Reminder description");
			intent.putExtra("endTime", date1.getTime());
			intent.putExtra("title", eventName);
			intent.putExtra("hasAlarm", 1);
			intent.putExtra("visibility", 0);
			startActivity(intent);
		}
	}
	
	/**
	 * A long-duration toast placed in the centre of the screen instead of the default bottom
	 * position.
	 */
	private void makeToast(int messageResId) {		
		Context context = this;      
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, messageResId, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


}
