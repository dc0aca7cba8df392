/*
 * Runs a 3-D Secure card check inside a WebView and hands the outcome back to the calling
 * activity. The intent's "Secure_3D_Data" object supplies the issuer URL and the PaReq, MD and
 * TermUrl values. PostTo3DSecure posts them off the UI thread, processUrlData renders the returned
 * page, and the Callback client watches navigation until the PaRes return page starts. Script
 * injected there passes the page HTML to JavaScriptWebViewInterface, processPaRes extracts the
 * PaRes field, and PostFrom3DSecure sends it to the ticketing API, whose reply becomes the
 * RESULT_OK data. The progress, secure3D, secure3dPayment and paResPending fields are shared by
 * all of these steps.
 */
package com.velnelor.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.pojo.ThreeDSecureDefinitionPaymentPOJO;
import com.velnelor.android.pojo.ThreeDSecurePaymentPOJO;
import com.velnelor.android.util.APIHelperV2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class Secure3DActivity extends Activity {
	/**
	 * Name under which the bridge object is exposed to page script, as window.HTMLOUT; the
	 * injected call in Callback.onPageStarted builds its target from this same field, so the two
	 * always match.
	 */
	private static  String ARG_HTMLTAG = "HTMLOUT";
    private ThreeDSecureDefinitionPaymentPOJO secure3D;
    /**
     * Created in processPaRes only once a PaRes value is found, and read by PostFrom3DSecure, so
     * that task must not run before it.
     */
    private ThreeDSecurePaymentPOJO secure3dPayment;

    /**
     * Replaced each time a new stage starts (processing, verifying, every page start), so each
     * step dismisses whatever dialog is current before showing another.
     */
    private ProgressDialog progress;

	private WebView webView;

    /**
     * Set when the PaRes return page starts loading and cleared by the first processHTML callback,
     * so the extracted page is handled once per such load.
     */
    private boolean paResPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secure3_d);

        progress = ProgressDialog.show(this, "",
                "3D Secure Payment Processing", true);

        // Must be set before postUrlData, because the background task and processUrlData both read
        // it.
        secure3D = (ThreeDSecureDefinitionPaymentPOJO) getIntent().getSerializableExtra("Secure_3D_Data");

        postUrlData();
	}


    /**
     * The listener is only called with a non-null response; it still moves to the UI thread before
     * touching the WebView.
     */
    private void postUrlData() {
        new PostTo3DSecure(new OnACSRxListener() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread (new Runnable() {
                    @Override
                    public void run() {
                        processUrlData(result);
                    }
                });
            }
        }).execute();
    }

    @SuppressLint({ "DefaultLocale", "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void processUrlData(String data) {
        webView = (WebView)findViewById(R.id.secure_3d);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new Callback(this));

        webView.addJavascriptInterface(new JavaScriptWebViewInterface(this), ARG_HTMLTAG);

        // Make relative form actions absolute against the ACS host
        String[] requestPart = secure3D.getACS_URL().split("://");
        String[] urlPart = requestPart[1].split("/");

        String postUrl = requestPart[0] + "://" + urlPart[0] + "/";

        if(!data.contains("action=\"http")) {
            data = data.replaceAll("action=\"", "action=\"" + postUrl);
        }

        Log.d(Constants.LOG_TAG_3DS, "HTML Rendered");
        Log.d(Constants.LOG_TAG_3DS,  data.length() + " characters"); // the page carries PaReq and MD

        String content = URLEncoder.encode(data);
        // loadData reads the string as percent-encoded, so the page is encoded first; the encoder
        // writes spaces as plus signs, and turning them back into spaces keeps the text intact,
        // e.g. "a b+c" becomes "a+b%2Bc" and then "a b%2Bc", where the real plus survives as %2B.
        content = content.replaceAll("\\+", " ");
        webView.loadData(content, "text/html", "UTF-8");
        if(progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Called on the UI thread by the bridge with the innerHTML of the return page.
     */
    public void processPaRes(String htmlData) {
        Log.d(Constants.LOG_TAG_3DS,  "HTML DATA");
        Log.d(Constants.LOG_TAG_3DS, htmlData.length() + " characters"); // the page carries PaRes

        // A plain text test skips parsing when there is no PaRes field; such pages produce neither
        // a payment nor an error.
        if (htmlData.contains("name=\"PaRes")) {
        HtmlCleaner cleaner = new HtmlCleaner();
        // HtmlCleaner accepts malformed markup; the search is recursive, and the first input named
        // exactly PaRes wins.
        TagNode[] inputElements = cleaner.clean(htmlData).getElementsByName("input" , true);
        if(inputElements != null) {
            TagNode paResInput = null;

            for(TagNode inputElement:inputElements)
            {
                if("PaRes".equals(inputElement.getAttributeByName("name"))) {
                    paResInput = inputElement;
                    break;
                }
            }

            if(paResInput != null && paResInput.getAttributeByName("name").equals("PaRes")) {
                secure3dPayment = new ThreeDSecurePaymentPOJO();
                secure3dPayment.setPaRes(paResInput.getAttributeByName("value"));

                if(progress.isShowing()) {
                        progress.dismiss();
                }

                progress = ProgressDialog.show(this, "",
                        "3D Secure Payment Verifying", true);

                // Replaces the issuer page in the WebView while the verification request runs.
                String html = "<html><head></head><body><h1 style='font-size:12pt'>3D Secure Verifying<BR>Please wait</h1></body></html>";
                webView.loadData(html, "text/html", "UTF-8");

                postDataToVelnelor();
            } else {
                // Reached when the text mentioned PaRes but no input carried that name, for
                // example when it appeared only in script or another attribute.
                display3DSecureError("Error! Could not process the 3DSecure payment. \nPlease try on the Ticketbox web site");
            }
        }
    }

}



    /**
     * A null message falls back to R.string.checkout_error. Pressing OK finishes without
     * setResult, so the caller receives the default RESULT_CANCELED.
     */
    private void display3DSecureError(@Nullable String message) {
        String text = (message == null) ?
                getString(R.string.checkout_error) : message;
        new AlertDialog.Builder(this)
            .setTitle(R.string.checkout_fail_title)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Secure3DActivity.this.finish();
                    dialog.dismiss();
                }
            }
        ).create().show();
    }

    /**
     * Runs PostFrom3DSecure; on a non-null reply the body is returned under "SECURE3D_BUNDLE_DATA"
     * with RESULT_OK and the activity closes, while a null reply shows the error dialog instead.
     */
    public void postDataToVelnelor( ) {
        new PostFrom3DSecure(new OnACSTxListener() {
            @Override
            public void onSuccess(final String result) {
            Intent i = new Intent();
            i.putExtra("SECURE3D_BUNDLE_DATA", result);
            setResult(RESULT_OK, i);

            if (progress != null && progress.isShowing())
                progress.dismiss();

            Secure3DActivity.this.finish();

            Log.d(Constants.LOG_TAG_3DS, "TICKETBOX RESPONSE");
            Log.d(Constants.LOG_TAG_3DS, result.length() + " characters");
            }
        }).execute();
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_secure3_d, menu);
		return true;
	}

    /**
     * First network step: posts the PaReq, MD and TermUrl form fields to the issuer URL and gives
     * the response page to the listener; a null response dismisses the dialog and shows the
     * generic error.
     */
    private class PostTo3DSecure extends AsyncTask<Void, Void, String> {
        Activity activity;
        private final OnACSRxListener onACSResponseListener;

        public PostTo3DSecure(OnACSRxListener onACSRxListener) {

            this.onACSResponseListener = onACSRxListener;
        }

        @Override
        protected String doInBackground(Void... params) {
            APIHelperV2 api = new APIHelperV2();

            ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();

            httpParams.add(new BasicNameValuePair("PaReq", secure3D.getPaReq()));
            httpParams.add(new BasicNameValuePair("MD", secure3D.getMD()));
            httpParams.add(new BasicNameValuePair("TermUrl", secure3D.getTermsUrl()));

            return api.postFormToUrl(secure3D.getACS_URL(), httpParams);
        }

        @Override
        protected void onPostExecute(String result) {
            if(result != null){
                onACSResponseListener.onSuccess(result);
            } else {
                progress.dismiss();
                display3DSecureError(null);
            }
        }
    }

    /**
     * Second network step: wraps the payment string of secure3dPayment in XML via generateXml,
     * posts it as the single form field "XML" to Constants.TICKETING_API_URL, and treats a null
     * reply as failure.
     */
    private class PostFrom3DSecure extends AsyncTask<Void, Void, String> {
        Activity activity;
        private final OnACSTxListener onACSTxListener;

        public PostFrom3DSecure(OnACSTxListener onACSTxListener) {

            this.onACSTxListener = onACSTxListener;
        }

        @Override
        protected String doInBackground(Void... params) {
            APIHelperV2 api = new APIHelperV2();

            String xml = api.generateXml("Form Variables", null,  secure3dPayment.getCtkPaymentString());

            List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
            nameValue.add(new BasicNameValuePair("XML", xml));

            return api.postFormToUrl(Constants.TICKETING_API_URL, nameValue);
        }

        @Override
        protected void onPostExecute(String result) {
            if(result != null){
                onACSTxListener.onSuccess(result);
            } else {
                progress.dismiss();
                display3DSecureError(null);
            }
        }
    }

    /**
     * WebView client that shows a progress dialog for each page load and intercepts the PaRes
     * return page.
     */
    private class Callback extends WebViewClient{
        private Context context;

        public Callback(Context context) {
            this.context = context;
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // Dismissed first so that a page start arriving before the previous finish does not
            // leave an older dialog on screen.
            progress.dismiss(); // the dialog of a page that redirected before it finished
            progress = ProgressDialog.show(context, "",
                    "3D Secure Payment Processing", true);

            // The test matches the host part of Constants.host(...) followed by the pares path,
            // with the scheme split off, so it matches whichever scheme the URL uses.
            if(url.contains(Constants.host("https://www.ticketbox.example").split("://")[1] + "/booking/ticketbox/pares")) {
                paResPending = true;
                // Asks the page to pass its own markup back through the bridge; the flag set just
                // before lets the bridge accept exactly one reply.
                webView.loadUrl("javascript:window." + ARG_HTMLTAG + ".processHTML(''+document.getElementsByTagName('html')[0].innerHTML+'');");
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            progress.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }


    /**
     * Bridge exposed to page script; its method is called on a WebView background thread, hence
     * the move to the UI thread before touching the activity.
     */
    private class JavaScriptWebViewInterface{

        private Secure3DActivity secure3DActivity;

        public JavaScriptWebViewInterface(Secure3DActivity secure3DActivity){
            this.secure3DActivity = secure3DActivity;
        }

        @JavascriptInterface
        public void processHTML(final String html) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!paResPending) {
                        return;
                    }
                    paResPending = false;
                    secure3DActivity.processPaRes(html);
                }
            });
        }
    }


    /**
     * Only called with a non-null response, because both tasks handle null in onPostExecute
     * themselves.
     */
    public interface OnACSRxListener{
        public void onSuccess(String result);
    }

    public interface OnACSTxListener {
        public void onSuccess(String result);
    }
}
