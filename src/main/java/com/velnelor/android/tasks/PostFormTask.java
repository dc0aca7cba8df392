/*
 * Submits a form to the ticketing API in the background and reports the outcome to listeners on
 * the UI thread. onPreExecute shows a progress dialog. doInBackground turns the given DTO into XML
 * Variable elements, wraps them in a "Form Variables" request and parses the reply. onPostExecute
 * then dismisses the dialog and dispatches the result. The background step stores the reply's
 * message type, value, reason, redirect URL and 3-D Secure data in fields, and onPostExecute reads
 * them afterwards. A checkout DTO sends card, contact and session values, and a discount DTO sends
 * one variable per discount code.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.model.DiscountCode;
import com.velnelor.android.model.Offer;
import com.velnelor.android.parser.OfferDetailsParser;
import com.velnelor.android.parser.PostFormParser;
import com.velnelor.android.pojo.ThreeDSecureDefinitionPaymentPOJO;
import com.velnelor.android.util.APIHelperV2;
import com.velnelor.android.util.DataHolderV2;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class PostFormTask extends AsyncTask<Void, Void, Offer> {
    private static final String TAG = "PostFormTask";
    private ProgressDialog pd;
    private Context context;
    /**
     * Must be non-null, because onPostExecute calls it on every path, including onCompleted after
     * a 3-D Secure redirect.
     */
    private OnPostFormListener onPostFormListener;
    /**
     * Optional. When it is null, a reply with a URL gives no 3-D Secure callback, but
     * onPostFormListener.onCompleted still runs.
     */
    private final On3DSecureListener on3DSecureListener;
    private PostFormDTO postFormDTO;
    /**
     * These fields are written by doInBackground from the parsed reply and read in onPostExecute.
     * AsyncTask runs onPostExecute only after the background step returns, so the UI thread sees
     * the final values.
     */
    private String messageType;
    private String messageValue;
    private String messageReason;
    private ThreeDSecureDefinitionPaymentPOJO secure3d;
    /**
     * A non-null url alone selects the 3-D Secure branch in onPostExecute, whatever messageType
     * holds.
     */
    private String url;

    public PostFormTask(Context context, PostFormDTO postFormDTO, OnPostFormListener onPostFormListener, On3DSecureListener on3DSecureListener) {
        this.context = context;
        this.postFormDTO = postFormDTO;
        this.onPostFormListener = onPostFormListener;
        this.on3DSecureListener = on3DSecureListener;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the 16-byte digest as
     * 32 lowercase hex characters, two per byte. Returns null if the MD5 algorithm is not
     * available.
     */
    private static String md5(String in) {
        MessageDigest digest;
        String md5 = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "ff"
            // rather than as a sign-extended value.
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    // Escapes characters that are not allowed inside an XML attribute value
    private static String escapeXml(Object value) {
        // A null value stays null, and String.format then writes the text "null" into the
        // attribute.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first. Doing it later would turn the "&" of "&lt;" and the
        // other entities into "&amp;lt;".
        return value.toString()
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setMessage(context.getResources().getString(R.string.progress_loading));
        pd.show();
        // When the user cancels the dialog, the task is cancelled. AsyncTask then skips
        // onPostExecute, so no listener fires.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                cancel(true);
            }
        });
        super.onPreExecute();
    }

    @Override
    protected Offer doInBackground(Void... params) {
        // Stays empty, because the form request carries no operation attributes, only the nested
        // variables.
        HashMap<String, String> operationsAttributes = new HashMap<String, String>();

        StringBuilder subXML = new StringBuilder();

        // Each value becomes one self-closing element. For example, name "CVV" with value "123"
        // gives <Variable Name="CVV" Value="123" />.
        String POST_FORMAT = "<Variable Name=\"%s\" Value=\"%s\" />";

        // Any other PostFormDTO, including the plain base class, leaves subXML empty, and the
        // request is still sent.
        if (postFormDTO instanceof PostFormCheckoutDTO) {
            PostFormCheckoutDTO dto = (PostFormCheckoutDTO) postFormDTO;
            subXML.append(String.format(POST_FORMAT, "CardHoldersNumber", escapeXml(dto.getCardHoldersNumber())));
            subXML.append(String.format(POST_FORMAT, "ExpiryDate", escapeXml(dto.getExpiryDate())));
            subXML.append(String.format(POST_FORMAT, "CVV", escapeXml(dto.getCVV())));
            subXML.append(String.format(POST_FORMAT, "BudgetPeriod", escapeXml(dto.getBudgetPeriod())));
            subXML.append(String.format(POST_FORMAT, "Title", escapeXml(dto.getTitle())));
            subXML.append(String.format(POST_FORMAT, "Initials", escapeXml(dto.getInitials())));
            subXML.append(String.format(POST_FORMAT, "Surname", escapeXml(dto.getSurname())));
            subXML.append(String.format(POST_FORMAT, "Phone", escapeXml(dto.getPhone())));
            subXML.append(String.format(POST_FORMAT, "EmailAddress", escapeXml(dto.getEmailAddress())));
            // Session ID and username come from DataHolderV2's static fields, not from the DTO.
            subXML.append(String.format(POST_FORMAT, "SessionID", escapeXml(DataHolderV2.sessionId)));
            subXML.append(String.format(POST_FORMAT, "Username", escapeXml(DataHolderV2.username)));
            // The password is sent as the upper-cased MD5 hex digest and is not passed through
            // escapeXml; hex digits need no escaping.
            subXML.append(String.format(POST_FORMAT, "Password", md5(DataHolderV2.password).toUpperCase()));
            subXML.append(String.format(POST_FORMAT, "Checkout", escapeXml(dto.getCheckout())));
        } else if (postFormDTO instanceof PostFormDiscountDTO) {
            PostFormDiscountDTO dto = (PostFormDiscountDTO) postFormDTO;
            ArrayList<DiscountCode> discountCodes = dto.getDiscountCodes();
            // The discount code list must be non-null. Each code becomes its own variable, with
            // the code's name as the Name attribute and its value as the Value attribute.
            for (DiscountCode discountCode : discountCodes) {
                subXML.append(String.format(POST_FORMAT, escapeXml(discountCode.getName()), escapeXml(discountCode.getValue())));
            }
            subXML.append(String.format(POST_FORMAT, "VerifyDiscounts", escapeXml(dto.getVerifyDiscounts())));
        }

        APIHelperV2 api = new APIHelperV2();
        String xml = api.generateXml("Form Variables", operationsAttributes, subXML.toString());
        // callAPI runs synchronously on this background thread, and its reply feeds both parsers
        // below.
        String response = api.callAPI(Constants.TICKETING_API_URL, xml);

        Offer offer = null;

        try {
            // Two parsers read the same reply. PostFormParser gives the message and redirect, and
            // OfferDetailsParser gives the offer.
            PostFormParser postFormParser = new PostFormParser(response);
            messageType = postFormParser.getAttributeCurrentSelection("MsgType");
            messageValue = postFormParser.getAttributeCurrentSelection("Value");
            messageReason = postFormParser.getAttributeCurrentSelection("Reason");
            url = postFormParser.getURL();
            // 3-D Secure details are read only when the reply contains a URL, which keeps secure3d
            // consistent with the branch taken in onPostExecute.
            if (url != null) {
                secure3d = postFormParser.getSecure3D();
            }
            OfferDetailsParser offerDetailsParser = new OfferDetailsParser(response);
            offer = offerDetailsParser.getOffer();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return offer;
    }

    @Override
    protected void onPostExecute(Offer result) {
        pd.dismiss();
        // There are three outcomes. A URL means 3-D Secure. A messageType of "complete" or
        // "normal", in any case, is success with messageValue. Anything else, including no message
        // type, is an error with messageReason, which may itself be null.
        if (url != null) {
            if (on3DSecureListener != null) {
                on3DSecureListener.on3DSecureEnabled(secure3d);
            }
        } else {
            if (messageType != null) {
                if (messageType.equalsIgnoreCase("complete") || messageType.equalsIgnoreCase("normal")) {
                    onPostFormListener.onSuccess(messageValue);
                } else {
                    onPostFormListener.onError(messageReason);
                }
            } else {
                onPostFormListener.onError(messageReason);
            }
        }
        // Runs after every outcome, with the parsed offer or null, including after the 3-D Secure
        // branch.
        onPostFormListener.onCompleted(result);
        super.onPostExecute(result);
    }

    /**
     * Empty base type; doInBackground chooses what to send by testing for the concrete subclass.
     */
    public static class PostFormDTO {
    }

    public static class PostFormCheckoutDTO extends PostFormDTO {
        /**
         * Fields default to empty strings, so unset values are sent as empty attributes rather
         * than as "null".
         */
        private String cardHoldersNumber = "";
        private String expiryDate = "";
        private String CVV = "";
        private String budgetPeriod = "";
        private String title = "";
        private String initials = "";
        private String surname = "";
        private String phone = "";
        private String emailAddress = "";
        private String checkout = "";

        public String getCardHoldersNumber() {
            return cardHoldersNumber;
        }

        public void setCardHoldersNumber(String cardHoldersNumber) {
            this.cardHoldersNumber = cardHoldersNumber;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getCVV() {
            return CVV;
        }

        public void setCVV(String CVV) {
            this.CVV = CVV;
        }

        public String getBudgetPeriod() {
            return budgetPeriod;
        }

        public void setBudgetPeriod(String budgetPeriod) {
            this.budgetPeriod = budgetPeriod;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getInitials() {
            return initials;
        }

        public void setInitials(String initials) {
            this.initials = initials;
        }

        public String getSurname() {
            return surname;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getCheckout() {
            return checkout;
        }

        public void setCheckout(String checkout) {
            this.checkout = checkout;
        }
    }

    public static class PostFormDiscountDTO extends PostFormDTO {
        /**
         * Has no default and must be set before the task runs, because doInBackground iterates it
         * directly.
         */
        private ArrayList<DiscountCode> discountCodes;
        private String VerifyDiscounts = "";

        public void setDiscountCodes(ArrayList<DiscountCode> discountCodes) {
            this.discountCodes = discountCodes;
        }

        public ArrayList<DiscountCode> getDiscountCodes() {
            return discountCodes;
        }

        public String getVerifyDiscounts() {
            return VerifyDiscounts;
        }

        public void setVerifyDiscounts(String verifyDiscounts) {
            VerifyDiscounts = verifyDiscounts;
        }
    }

    public interface OnPostFormListener {
        void onSuccess(String id);
        void onSuccess3d(ThreeDSecureDefinitionPaymentPOJO threeDSecureDefinitionPaymentPOJO);
        void onCompleted(Offer offer);
        void onError(String message);
    }

    public interface On3DSecureListener {
        void on3DSecureEnabled(ThreeDSecureDefinitionPaymentPOJO threeDSecureDefinitionPaymentPOJO);
    }
}
