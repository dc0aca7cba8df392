/*
 * Lets a user edit their stored profile and send it to the server. onCreate prefills the fields
 * from DataHolderV2.accountUserInfo and seeds the date-of-birth fields, which the picker dialog
 * and updateDisplay then keep in step. The save button first shows a terms dialog; agreeing runs
 * update, which checks the form in a fixed order, builds an UpdateUserTask DTO and posts it. A
 * successful update closes this screen and opens LoginActivity.
 */
package com.velnelor.android.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.model.AccountUserInfo;
import com.velnelor.android.tasks.UpdateUserTask;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.android.util.Generic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditProfileActivity extends BaseVelnelorActivity {
	
	/**
	 * Dialog ids for showDialog and onCreateDialog; the activity creates each dialog once and
	 * reuses it on later calls, so the date picker reopens at the last date it showed.
	 */
	static final int DOB_DIALOG_ID = 0;
	private static final int DIALOG_TNC = 1;
	/**
	 * Date-of-birth parts; dobMonth is zero-based, as in Calendar, DatePicker and the Date
	 * constructor, so it passes between them unchanged.
	 */
	private int dobYear;
	private int dobMonth;
	private int dobDay;
	private Button dobPickDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_profile);
		setupTopButtons(this,null);
		 
		AccountUserInfo details = DataHolderV2.accountUserInfo;
		if(details != null){
			// Values are matched against whatever items the layout gives these spinners; an
			// unmatched title, region or country keeps the default selection.
			setSpinnerVal(R.id.edit_title,details.getTitle());
			Log.d(Constants.LOG_TAG,""+details.getTitle());
			setTextVal(R.id.edit_name,details.getName());
			setTextVal(R.id.edit_surname,details.getSurname());
			setTextVal(R.id.edit_cellphone,details.getCellphone());
			setTextVal(R.id.edit_email,details.getEmail());
			// updateDisplay, later in onCreate, replaces this raw text with the formatted date.
			setTextVal(R.id.edit_change_dob,details.getBirthday());
			setSpinnerVal(R.id.edit_region,details.getRegion());
			setSpinnerVal(R.id.edit_country,details.getCountry());			
		}
		
		//DOB Picker
		dobPickDate = (Button) findViewById(R.id.edit_change_dob);
		dobPickDate.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				showDialog(DOB_DIALOG_ID);
			}
		});
		
		// parse the stored date of birth
		final Calendar c = Calendar.getInstance();
		// A single "d" also accepts one-digit days: "1990-07-04" and "1990-07-4" both parse. A
		// missing or unreadable birthday starts the picker at today, as the registration screen's
		// does.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-d");
		Date dateofBirth;
		try {
			dateofBirth = details != null && details.getBirthday() != null
					? formatter.parse(details.getBirthday()) : new Date();
			c.setTime(dateofBirth);
			dobYear = c.get(Calendar.YEAR);
			dobMonth = c.get(Calendar.MONTH);
			dobDay = c.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {			
			e.printStackTrace();
			dobYear = c.get(Calendar.YEAR);
			dobMonth = c.get(Calendar.MONTH);
			dobDay = c.get(Calendar.DAY_OF_MONTH);
		}
		
		// display the date of birth
		updateDisplay();		
		
		Button btnRegister = (Button) findViewById(R.id.edit_btn_register);		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Saving always goes through the terms dialog; update runs only from its positive
				// button.
				showDialog(DIALOG_TNC);
			}
		});		
	}
	
	// updates the date shown on the picker button
    private void updateDisplay() {
    	// The Date constructor takes years since 1900, hence the subtraction; in an English locale
    	// dobDay 4 and dobMonth 6 show as "04 July" followed by the year.
    	SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
    	Date d = new Date(dobYear-1900,dobMonth,dobDay);
    	
    	dobPickDate.setText(sdf.format(d));
    }

 // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

                // Stores the picked date and refreshes the button; nothing is sent until update
                // runs.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    dobYear = year;
                    dobMonth = monthOfYear;
                    dobDay = dayOfMonth;
                    updateDisplay();
                }
            };
            
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case DOB_DIALOG_ID:
				// Opens at the date-of-birth fields as they are when the dialog is first built.
				dialog = new DatePickerDialog(this, mDateSetListener, dobYear, dobMonth, dobDay);
                break;
                
			case DIALOG_TNC:
				builder.setTitle("Important");
				builder.setMessage("By continuing, you agree to have read and accepted the Terms and Conditions");
				builder.setPositiveButton("I Agree, Continue", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The terms are accepted here; the other button opens
						// TermsAndConditionsActivity without saving.
						update();
					
					}
				});
				
				builder.setNegativeButton("Read Terms & Conditions", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent i = new Intent(EditProfileActivity.this,TermsAndConditionsActivity.class);
						startActivity(i);
						
					}
				});
				
				// The checkout_info layout is shown as the dialog body beneath the message.
				final LayoutInflater factory = LayoutInflater.from(this);
		        final View textEntryView = factory.inflate(R.layout.checkout_info, (ViewGroup) findViewById(R.id.checkout_info_layout_root));
		        builder.setView(textEntryView);
				
				dialog = builder.create();

				break;
		}
		return dialog;
	}
	
	/**
	 * Sets text only when the value and the view both exist, so an absent account field keeps the
	 * layout's text.
	 */
	private void setTextVal(int textViewId,String value){
		TextView textView = (TextView) findViewById(textViewId);
		if(value != null && textView != null){
			textView.setText(value);
		}
	}
	
	/**
	 * Trims the value and selects an item matching it case-insensitively; if several match, the
	 * last one wins, and with no match nothing changes.
	 */
	public void setSpinnerVal(int spinnerId,String value){
		Spinner spinner = (Spinner) findViewById(spinnerId);
		if(value != null && spinner != null){
			value = value.trim(); 
			for(int i=0;i<spinner.getCount();i++){
				if(value.equalsIgnoreCase((String) spinner.getItemAtPosition(i))){
					spinner.setSelection(i);
				}
			}
		}
	}
	
	private void update() {
		// Every error toast starts with this text, then a blank line and the specific reason.
		String error = getString(R.string.error);
		
		UpdateUserTask.UpdateUserDTO updateUserDTO = new UpdateUserTask.UpdateUserDTO();
		
		EditText etPassword = (EditText) findViewById(R.id.edit_password);
		String password = etPassword.getText().toString();
		
		EditText etNewPassword = (EditText) findViewById(R.id.new_password);
		String newPassword = etNewPassword.getText().toString();
		
		EditText confirmPassword = (EditText) findViewById(R.id.edit_password_confirmation);
		String newConfirmPassword = confirmPassword.getText().toString();
		
		EditText cellphone = (EditText) findViewById(R.id.edit_cellphone);
		String newCellphone = cellphone.getText().toString();
		
		EditText name = (EditText) findViewById(R.id.edit_name);
		String newName = name.getText().toString();
		
		EditText surname = (EditText) findViewById(R.id.edit_surname);
		String newSurname = surname.getText().toString();
		
		EditText etEmail = (EditText) findViewById(R.id.edit_email);
		String email = etEmail.getText().toString();
		
		EditText etNewEmail = (EditText) findViewById(R.id.new_email);
		String newEmail = etNewEmail.getText().toString();
		
		// Checks run in this order and stop at the first failure: current password present and
		// longer than four characters after trimming, then name, surname and cellphone not blank.
		// For example "abcd" is rejected for length while "abcde" passes.
		if (password.trim().length() == 0) {
			CharSequence textPasswordRequired = getString(R.string.password_required);
			error = error + '\n' + '\n' + textPasswordRequired;
			Toast toast = Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG);
			toast.show();
		} else if (password.trim().length() <= 4) {
			CharSequence textPasswordLength = getString(R.string.password_length);
			error = error + '\n' + '\n' + textPasswordLength;
			Toast toast = Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG);
			toast.show();
		} else if (newName.trim().length() == 0) {
			CharSequence textName = getString(R.string.name_required);
			error = error + '\n' + '\n' + textName;
			Toast toast = Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG);
			toast.show();
		} else if (newSurname.trim().length() == 0) {
			CharSequence textSurname = getString(R.string.surname_required);
			error = error + '\n' + '\n' + textSurname;
			Toast toast = Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG);
			toast.show();
		}  else if (newCellphone.trim().length() == 0) {
			CharSequence textCellphone = getString(R.string.cellphone_required);
			error = error + '\n' + '\n' + textCellphone;
			Toast toast = Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG);
			toast.show();
		} else {
			// A new email is optional; when given it only has to contain @, and only then is it
			// added to the DTO.
			if (newEmail.trim().length() != 0) {
				if (!newEmail.trim().contains("@")) {
					CharSequence textInvalidEmail = getString(R.string.invalid_email);
					error = error + '\n' + '\n' + textInvalidEmail;
					Toast toast = Toast.makeText(getBaseContext(), error,Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				
				updateUserDTO.setNewEmail(newEmail);
			}
			
			// A new password is optional; when given it must equal the confirmation, both trimmed,
			// and be longer than four characters.
			if(newPassword.trim().length() != 0){
				if (!newPassword.trim().equals(newConfirmPassword.trim())) {
					CharSequence textPasswordMismatch = getString(R.string.password_doesnt_match);
					error = error + '\n' + '\n' + textPasswordMismatch;
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
					return;
				}
				if(newPassword.trim().length() <=4){
					CharSequence textPasswordLength = getString(R.string.password_length);
					error = error + '\n' + '\n' + textPasswordLength;
					Toast toast = Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				updateUserDTO.setNewPassword(newPassword);
			}
			// The birth date is sent with two-digit month and day, so dobMonth 6 and dobDay 4 give
			// "-07-04" after the year.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");		
			Date dob = new Date(dobYear-1900,dobMonth,dobDay);
			
			updateUserDTO.setDateOfBirth(sdf.format(dob));
			updateUserDTO.setSurname(newSurname);
			updateUserDTO.setName(newName);
			updateUserDTO.setPassword(password);
			// The current email is always sent; a change travels separately as newEmail.
			updateUserDTO.setEmail(email);
			updateUserDTO.setCellphone(newCellphone);
			updateUserDTO.setTitle(((Spinner) findViewById(R.id.edit_title)).getSelectedItem().toString());
			updateUserDTO.setCountry(((Spinner) findViewById(R.id.edit_country)).getSelectedItem().toString());
			updateUserDTO.setRegion(((Spinner) findViewById(R.id.edit_region)).getSelectedItem().toString());
					
			UpdateUserTask updateUserTask = new UpdateUserTask(this, updateUserDTO,
					new UpdateUserTask.OnUpdateUserListener() {
						// After a successful update the screen closes and LoginActivity opens.
						public void onLogin() {
							Toast.makeText(EditProfileActivity.this,R.string.update_success, Toast.LENGTH_LONG).show();
							finish();						
							Intent i = new Intent(EditProfileActivity.this, LoginActivity.class);
							startActivity(i);										
						}

						// Errors show the server's message, and the form stays as entered.
						public void onError(String msg) {
							Generic.makeToast(EditProfileActivity.this, msg);
						}
					});
			updateUserTask.execute();
		}
	}
}
