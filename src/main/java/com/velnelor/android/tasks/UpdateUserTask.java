/*
 * Sends a user's edited profile and password to an update endpoint on a background thread while a
 * cancellable progress dialog is shown. onPreExecute builds the dialog, doInBackground packs the
 * DTO fields into form pairs, posts them and parses the reply with Jackson, and onPostExecute
 * dismisses the dialog and reports to the listener. The parsed reply is kept in a field so the
 * background step can pass it to the UI-thread step. On success the shared login flag is cleared
 * before onLogin and the cached account info after it.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.pojo.APIResultPOJO;
import com.velnelor.android.util.APIHelperV2;
import com.velnelor.android.util.DataHolderV2;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateUserTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private UpdateUserDTO updateUserDto;
	private OnUpdateUserListener onUpdateUserListener;
	/**
	 * Set only by doInBackground; it stays null when the post gives no parsable reply, and
	 * onPostExecute treats null as a failure.
	 */
	private APIResultPOJO apiResultPOJO;
	private ProgressDialog pd;
	
	public UpdateUserTask(Context context, UpdateUserDTO updateUserDto, OnUpdateUserListener onUpdateUserListener) {
		this.context = context;
		this.updateUserDto = updateUserDto;
		this.onUpdateUserListener = onUpdateUserListener;
	}
	
	@Override
    protected void onPreExecute() {
		pd = new ProgressDialog(context);	
		pd.setMessage(context.getResources().getString(R.string.progress_loading));
		pd.show();
		// Backing out of the dialog cancels the task with interruption; a cancelled AsyncTask runs
		// onCancelled instead of onPostExecute, so the listener gets no callback at all.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				UpdateUserTask.this.cancel(true);
			}
		});
        super.onPreExecute();
    }
	
	@Override
	protected Void doInBackground(Void... params) {
		// A new mapper per run; it only turns the reply text into an APIResultPOJO.
		ObjectMapper mapper = new ObjectMapper();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
		// Form keys use bracket notation so the server groups the profile fields; the current
		// password goes under a plain key and is sent on every update.
		nameValue.add(new BasicNameValuePair("profile_options[name]", updateUserDto.getName()));
		nameValue.add(new BasicNameValuePair("profile_options[surname]", updateUserDto.getSurname()));
		nameValue.add(new BasicNameValuePair("profile_options[email]", updateUserDto.getEmail()));
		nameValue.add(new BasicNameValuePair("profile_options[title]", updateUserDto.getTitle()));
		nameValue.add(new BasicNameValuePair("profile_options[cellphone]", updateUserDto.getCellphone()));
		nameValue.add(new BasicNameValuePair("profile_options[country]", updateUserDto.getCountry()));
		nameValue.add(new BasicNameValuePair("profile_options[region]", updateUserDto.getRegion()));
		nameValue.add(new BasicNameValuePair("profile_options[birth_date]", updateUserDto.getDateOfBirth()));
		nameValue.add(new BasicNameValuePair("password", updateUserDto.getPassword()));
		// Calls trim on the new email and new password, so neither may be set to null; their
		// default is an empty string. A blank or whitespace-only value means no change and its key
		// is left out.
		if(updateUserDto.getNewEmail().trim().length() != 0) nameValue.add(new BasicNameValuePair("profile_options[new_email]", updateUserDto.getNewEmail()));
		// With newPassword "xyz" the form gets new_password=xyz and confirm_password=xyz; with
		// newPassword "" and password "abc" it gets no new_password and confirm_password=abc, so
		// confirm_password is present in both cases.
		if(updateUserDto.getNewPassword().trim().length() != 0) {
			nameValue.add(new BasicNameValuePair("new_password", updateUserDto.getNewPassword()));
			nameValue.add(new BasicNameValuePair("confirm_password", updateUserDto.getNewPassword()));
		}else {
			nameValue.add(new BasicNameValuePair("confirm_password", updateUserDto.getPassword()));
		}
		
		APIHelperV2 api = new APIHelperV2();
		String result = api.postFormToUrl(Constants.API_AUTH_UPDATE_URL, nameValue);
		try {
			// If parsing fails, the exception is only printed, apiResultPOJO stays null, and the
			// UI step reports an error.
			apiResultPOJO = mapper.readValue(result, APIResultPOJO.class);
		} catch (IOException | IllegalArgumentException e) { // no reply is null
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground returns, so the dialog can be dismissed here.
		pd.dismiss();
		if(apiResultPOJO != null && apiResultPOJO.getResult()) {
			// The cached account info is cleared only after onLogin returns, so the listener still
			// sees the old cached values. The user is to log in again, so is logged out.
			DataHolderV2.isLoggedIn = false;
			onUpdateUserListener.onLogin();
			DataHolderV2.accountUserInfo.clear();
		}
		else onUpdateUserListener.onError(apiResultPOJO != null ? apiResultPOJO.getMessage() : context.getString(R.string.wifi));
		super.onPostExecute(result);
	}
	
	/**
	 * Callbacks run on the UI thread from onPostExecute; exactly one of them fires for each task
	 * that is not cancelled.
	 */
	public interface OnUpdateUserListener {
		public void onLogin();
		public void onError(String errorMessage);
	}
	
	/**
	 * Plain holder for the form values; every field starts as an empty string, so unset values are
	 * posted as empty strings rather than null.
	 */
	public static class UpdateUserDTO {
		private String DateOfBirth = "";
		private String Initials = "";
		private String Telephone = "";
		private String Surname = "";
		private String Name = "";
		private String Password = "";
		private String Email = "";
		private String Cellphone = "";
		private String Title = "";
		private String IDNumber = "";
		private String Passport = "";
		private String Country = "";
		private String Region = "";
		private String newEmail = "";
		private String newPassword = "";
		
		public String getNewEmail() {
			return newEmail;
		}
		
		public void setNewEmail(String newEmail) {
			this.newEmail = newEmail;
		}
		
		public String getNewPassword() {
			return newPassword;
		}
		
		public void setNewPassword(String newPassword) {
			this.newPassword = newPassword;
		}
		
		public String getDateOfBirth() {
			return DateOfBirth;
		}
		
		public void setDateOfBirth(String dateOfBirth) {
			DateOfBirth = dateOfBirth;
		}
		
		public String getInitials() {
			return Initials;
		}
		
		public void setInitials(String initials) {
			Initials = initials;
		}
		
		public String getTelephone() {
			return Telephone;
		}
		
		public void setTelephone(String telephone) {
			Telephone = telephone;
		}
		
		public String getSurname() {
			return Surname;
		}
		
		public void setSurname(String surname) {
			Surname = surname;
		}
		
		public String getName() {
			return Name;
		}
		
		public void setName(String name) {
			Name = name;
		}
		
		public String getPassword() {
			return Password;
		}
		
		public void setPassword(String password) {
			Password = password;
		}
		
		public String getEmail() {
			return Email;
		}
		
		public void setEmail(String email) {
			Email = email;
		}
		
		public String getCellphone() {
			return Cellphone;
		}
		
		public void setCellphone(String cellphone) {
			Cellphone = cellphone;
		}
		
		public String getTitle() {
			return Title;
		}
		
		public void setTitle(String title) {
			Title = title;
		}
		
		public String getIDNumber() {
			return IDNumber;
		}
		
		public void setIDNumber(String iDNumber) {
			IDNumber = iDNumber;
		}
		
		public String getPassport() {
			return Passport;
		}
		
		public void setPassport(String passport) {
			Passport = passport;
		}
		
		public String getCountry() {
			return Country;
		}
		
		public void setCountry(String country) {
			Country = country;
		}
		
		public String getRegion() {
			return Region;
		}
		
		public void setRegion(String region) {
			Region = region;
		}
		
	}

}
