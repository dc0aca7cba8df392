/*
 * Runs registration in three steps. The register button checks the form and fills a shared
 * RegisterDTO. It then sends a random four-digit code to the entered phone number through
 * RestClientSms. If that request succeeds, a verification dialog opens, and only a matching code
 * starts RegisterTask with the DTO. The fields randomNum, cellPhoneNumber and registerDto carry
 * state between these steps, so validation must run before the SMS call. The register button stays
 * disabled while a step is pending and is enabled again when a step fails or the verification
 * dialog is dismissed.
 */
package com.velnelor.android.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.api.RestClientSms;
import com.velnelor.android.interfaces.Callback;
import com.velnelor.android.tasks.RegisterTask;
import com.velnelor.android.util.Generic;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegisterActivity extends BaseVelnelorActivity {
	
	/**
	 * Dialog ids used with showDialog and handled by onCreateDialog.
	 */
	static final int DOB_DIALOG_ID = 0;
	static final int VERIFY_ID = 1;
	static final int SMS_ERROR_DIALOG_ID = 2;
	
	/**
	 * Selected date of birth, with the month zero-based as in Calendar; it starts at today and
	 * changes through mDateSetListener.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private Button mPickDate;
	/**
	 * Filled by validateUserDetails only when every check passes, then sent by callRegisterAPI
	 * after the SMS code matches.
	 */
	final RegisterTask.RegisterDTO registerDto = new RegisterTask.RegisterDTO();
	/**
	 * The code sent by SMS and compared with the user's entry; a new one is drawn on every
	 * register click that passes validation.
	 */
	private int randomNum;
	/**
	 * Trimmed phone number, set by validateUserDetails only when the field is not empty, and used
	 * as the SMS destination.
	 */
	private String cellPhoneNumber; 
	/**
	 * Kept as a field so the SMS callbacks and the dialog dismiss listener can enable it again.
	 */
	private Button btnRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_profile);	
		setupTopButtons(this, null);
		
		mPickDate = (Button) findViewById(R.id.change_dob);
		mPickDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DOB_DIALOG_ID);
			}
		});
		
		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
		
		btnRegister = (Button) findViewById(R.id.register_btn_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				//Grey out of the Register button
				btnRegister.setEnabled(false);
			
				// Validation must come first: it sets cellPhoneNumber and fills registerDto, both
				// of which the later steps read.
				if(validateUserDetails()) {
					
					// Generate a random number
					randomNum = getRandomNumber();
				
					callSMSVerificationServer(randomNum, cellPhoneNumber, new Callback(){

						@Override
						public void onSuccess() {
							// After a successful send the button stays disabled until the
							// verification dialog is dismissed.
							showDialog(VERIFY_ID);
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onError(String message) {
							// A failed send enables the button again, so the user can retry, and a
							// new code is drawn on the next click.
							makeToast(R.string.error_verification_message_server);
							btnRegister.setEnabled(true);
						}

						@Override
						public void onConnectionError() {
							makeToast(R.string.wifi);
							btnRegister.setEnabled(true);
						}
						
					});					
				}else {
					btnRegister.setEnabled(true);
				}
			}
		});
		

	}
	

	/**
	 * Updates the date of birth
	 */
	private void updateDisplay() {
		
		// With mYear 1990, mMonth 2 and mDay 5 the button reads "05 March 1990", with the month
		// name in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
		// This Date constructor takes the year minus 1900 and a zero-based month, so 1990 is
		// passed as 90.
		Date d = new Date(mYear-1900, mMonth, mDay);
		mPickDate.setText(sdf.format(d));

	}

	/**
	 * Stores the picked date and refreshes the button label; the same fields seed the picker when
	 * it is built.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Creates the date of birth, SMS verification and SMS error dialogs.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
			// Setup the date of birth dialog.
			case DOB_DIALOG_ID:
				// The picker opens at the date currently stored in mYear, mMonth and mDay.
				dialog = new DatePickerDialog(
					this,
	                mDateSetListener,
	                mYear, mMonth, mDay);
				break;

			case VERIFY_ID:
					dialog = new Dialog(this);
					dialog.setTitle("SMS Verification");
					dialog.setContentView(R.layout.sms_verification);
					dialog.setCancelable(true);
					Button button = (Button) dialog.findViewById(R.id.verify);
					
					final Dialog smsDialog = dialog;
	
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							EditText verifyFromUser = (EditText) smsDialog.findViewById(R.id.verify_text_sms);
							Log.i("This is the verifyFromUser", "" + verifyFromUser);
							String verifyFromUserString = verifyFromUser.getEditableText().toString();
							
							// Codes range from 1000 to 9998, so a valid entry always has four
							// digits; shorter input gets its own message instead of a comparison.
							if (verifyFromUserString.trim().length() >= 4) {
								int verifyFromUserInt = Integer.parseInt(verifyFromUser.getEditableText().toString());							
								// A match starts registration; a mismatch shows a message and
								// leaves the dialog open so the user can try again.
								if (verifyFromUserInt == randomNum) {	
										callRegisterAPI();
								} else {
									makeToast(R.string.error_verification_message);
								}
							} else {
								makeToast(R.string.short_verification_message);
							}
						}
					});	
					
					// The dialog can be cancelled, and however it closes, the register button is
					// enabled again so the user can request a new code.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							dialog.dismiss();
							btnRegister.setEnabled(true);
						}
					});
					break;
			
			case SMS_ERROR_DIALOG_ID:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("SMS Verification Error.");
				builder.setMessage("An error occurred while trying to process your SMS verification.");
				builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				});
				dialog = builder.create();
				break;
				
			default:
				// Unknown ids produce no dialog.
				dialog = null;
		}
		
		return dialog;
	}

	/**
	 * Validates the user details added in the form.
	 * 
	 * @return true on success or false on error.
	 */
	private boolean validateUserDetails(){
		
		boolean success = true;
		String error = getString(R.string.error);
		
		//The Edit Texts from the user
		EditText password = (EditText) findViewById(R.id.register_password);
		String newPassword = password.getText().toString();
		
		EditText confirmPassword = (EditText) findViewById(R.id.register_password_confirmation);
		String newConfirmPassword = confirmPassword.getText().toString();
		
		EditText cellphone = (EditText) findViewById(R.id.register_cellphone);
		EditText name = (EditText) findViewById(R.id.register_name);
		EditText surname = (EditText) findViewById(R.id.register_surname);
		
		
		// A password mismatch reports only that problem and skips every other check; its text is
		// appended straight after the R.string.error prefix.
		if(!newPassword.equals(newConfirmPassword)) {
			CharSequence textPasswordMatcher = getString(R.string.password_doesnt_match);
			error += textPasswordMatcher;
			Toast toast = Toast.makeText(getBaseContext(),error,Toast.LENGTH_LONG);
			toast.show();
			success = false;
		}else {
		
		
			// Each failed check after this point adds its message after a blank line, so one toast
			// lists every problem; an empty password adds both the required message and the length
			// message.
			if(password.getText().toString().trim().length()==0){
				CharSequence textPasswordRequired = getString(R.string.password_required);
		        error = error + '\n' + '\n' + textPasswordRequired;
		        success = false;
		    }if (password.getText().toString().trim().length()<=4){
		    	CharSequence textPasswordLength = getString(R.string.password_length);
		    	error = error + '\n' + '\n' + textPasswordLength;    	
		        success = false;
		    }if(name.getText().toString().trim().length()==0){
		    	CharSequence textName = getString(R.string.name_required);
		    	error = error + '\n' + '\n' + textName;
		        success = false;
		    }if (surname.getText().toString().trim().length()==0){
		    	CharSequence textSurname = getString(R.string.surname_required);
		    	error = error + '\n' + '\n' + textSurname;       
		        success = false;
		    }if(cellphone.getText().toString().trim().length()==0){
		    	CharSequence textCellphone = getString(R.string.cellphone_required);
		    	error = error + '\n' + '\n' + textCellphone;
		    	success = false;
		    }else {
		    	cellPhoneNumber = cellphone.getText().toString().trim();
		    }
		    if(!success){
		        Toast toast = Toast.makeText(getBaseContext(),error,Toast.LENGTH_LONG);
		        toast.show();
		    }else{
		    	
		    	
		    	/**
		    	 * Prepare values for the RegisterDTO class
		    	 * 
		    	 */
		    	final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		    	Date dob = new Date(mYear-1900, mMonth, mDay);
		    	registerDto.setDateOfBirth(sdf.format(dob));
		    	registerDto.setSurname( ((TextView) findViewById(R.id.register_surname)).getText().toString());
		    	registerDto.setName( ((TextView) findViewById(R.id.register_name)).getText().toString());
		    	registerDto.setPassword( ((TextView) findViewById(R.id.register_password)).getText().toString());
		    	registerDto.setEmail(((TextView) findViewById(R.id.register_email)).getText().toString());
		    	registerDto.setCellphone(((TextView) findViewById(R.id.register_cellphone)).getText().toString());
		    	// Title, country and region come from the toString of each spinner's selected
		    	// item.
		    	registerDto.setTitle(((Spinner) findViewById(R.id.register_title)).getSelectedItem().toString());
		    	registerDto.setCountry(((Spinner) findViewById(R.id.register_country)).getSelectedItem().toString());
		    	registerDto.setRegion(((Spinner) findViewById(R.id.register_region)).getSelectedItem().toString());
		    	
		    }
		}
		
		return success;
	}
	
	
	private void callRegisterAPI() { 

		// On success the user sees a toast and the activity closes; on error the message is shown
		// and the verification dialog stays open.
		new RegisterTask(this, registerDto, new RegisterTask.OnRegisterListener() {

			@Override
			public void loggedIn() {
				Generic.makeToast(RegisterActivity.this, getString(R.string.register_success));
				finish();
			}
			
			@Override
			public void error(String msg) {
				Generic.makeToast(RegisterActivity.this, msg);
			}
		}).execute();
	}
	
	
	private void callSMSVerificationServer(int randomNum, String cellPhoneNumber, Callback callback){
		
		String smsUrl = Constants.host("https://sms.eventhub.example") + "/android.php";
		// A GET request with the phone number as "x" and the code as "k"; the outcome reaches the
		// Callback passed in, which drives the dialog and button state.
		RestClientSms client = new RestClientSms(smsUrl, RestClientSms.RequestMethod.GET, callback);
		
		client.AddParam("x", cellPhoneNumber);
		client.AddParam("k", ""+randomNum);
		client.AddHeader("GData-Version", "2");
		
		Log.i("", "callSMSVerificationServer sending verification code");
		Log.i("", "callSMSVerificationServer This is my cell phone number" + cellPhoneNumber);
		Log.i("", "callSMSVerificationServer client.getResponse();" + client.getResponse());
		
		client.execute((Void) null);
	}
	
	private int getRandomNumber(){
		
		SecureRandom randomNumberGenerator = new SecureRandom();
		// nextInt(8999) returns 0 to 8998, and adding 1000 gives 1000 to 9998, always four digits.
		return randomNumberGenerator.nextInt(8999) + 1000;
	}
	
	/**
	 * Long toast centred on the screen, used for messages in the verification flow.
	 */
	private void makeToast(int messageResId){
		Toast toast = Toast.makeText(this, messageResId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
}
