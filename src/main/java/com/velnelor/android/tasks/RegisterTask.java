/*
 * Registers a new account by posting the profile and password as form fields, then logs in with
 * the same email and password through LoginTask. doInBackground builds the name-value pairs, posts
 * them to the register URL and maps the JSON reply onto APIResultPOJO. onPostExecute inspects that
 * result on the UI thread. The listener hears only the final outcome: loggedIn after the chained
 * login succeeds, or error with the server's message or a connection string.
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
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog pd;
    private Context context;
    /**
     * Stays null when the post fails or the reply cannot be mapped; onPostExecute treats null as a
     * connection problem.
     */
    private APIResultPOJO apiResultPOJO;
    private RegisterDTO registerObj;
    private OnRegisterListener onRegisterListener;

    public RegisterTask(Context context, RegisterDTO registerObj, OnRegisterListener onRegisterListener) {
        this.context = context;
        this.registerObj = registerObj;
        this.onRegisterListener = onRegisterListener;
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setMessage(context.getResources().getString(R.string.progress_loading));
        pd.show();
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                cancel(true);
            }
        });
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ObjectMapper mapper = new ObjectMapper();

        List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
        // Profile values use the bracketed profile_options[...] keys. Initials, telephone, ID
        // number and passport are held by the DTO but not sent here.
        nameValue.add(new BasicNameValuePair("profile_options[name]", registerObj.getName()));
        nameValue.add(new BasicNameValuePair("profile_options[surname]", registerObj.getSurname()));
        nameValue.add(new BasicNameValuePair("profile_options[email]", registerObj.getEmail()));
        nameValue.add(new BasicNameValuePair("profile_options[title]", registerObj.getTitle()));
        nameValue.add(new BasicNameValuePair("profile_options[cellphone]", registerObj.getCellphone()));
        nameValue.add(new BasicNameValuePair("profile_options[country]", registerObj.getCountry()));
        nameValue.add(new BasicNameValuePair("profile_options[region]", registerObj.getRegion()));
        nameValue.add(new BasicNameValuePair("profile_options[birth_date]", registerObj.getDateOfBirth()));
        nameValue.add(new BasicNameValuePair("password", registerObj.getPassword()));
        // The same password fills confirm_password, so the two fields always match.
        nameValue.add(new BasicNameValuePair("confirm_password", registerObj.getPassword()));

        APIHelperV2 api = new APIHelperV2();
        String result = api.postFormToUrl(Constants.API_AUTH_REGISTER_URL, nameValue);

        try {
            // A reply that does not map onto APIResultPOJO leaves apiResultPOJO null.
            apiResultPOJO = mapper.readValue(result, APIResultPOJO.class);
        } catch (IOException | IllegalArgumentException e) { // no reply is null
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        pd.dismiss();
        // Success needs both a mapped reply and getResult() returning true. A mapped reply with
        // false reports the server's own message instead.
        if (apiResultPOJO != null && apiResultPOJO.getResult()) {
            // logged in as a login does it, so that the account is loaded too
            new LoginTask(context, registerObj.getEmail(), registerObj.getPassword(), new LoginTask.OnLoginListener() {
                // The inner callbacks only forward, so the outcome the register listener sees is
                // the login's outcome.
                public void loggedIn() {
                    onRegisterListener.loggedIn();
                }

                public void error(String msg) {
                    onRegisterListener.error(msg);
                }
            }).execute();
        } else {
            // When no reply was mapped, the R.string.wifi text is sent as the error message.
            onRegisterListener.error(apiResultPOJO != null ? apiResultPOJO.getMessage() : context.getString(R.string.wifi));
        }
        super.onPostExecute(result);
    }

    public static class RegisterDTO {
        /**
         * Fields default to empty strings, so unset values are posted as empty form fields rather
         * than null.
         */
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

        public void setIDNumber(String IDNumber) {
            this.IDNumber = IDNumber;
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

    public interface OnRegisterListener {
        void loggedIn();
        void error(String message);
    }
}
