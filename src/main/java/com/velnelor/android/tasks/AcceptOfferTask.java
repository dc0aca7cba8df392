/*
 * Sends an "Accept Offer" request to the ticketing API off the UI thread and parses the reply into
 * a Basket. A progress dialog shows from onPreExecute until onPostExecute, and cancelling the
 * dialog cancels the task. The listener gets the Basket on the UI thread, or null when parsing
 * fails.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.model.Basket;
import com.velnelor.android.parser.BasketParser;
import com.velnelor.android.util.APIHelperV2;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class AcceptOfferTask extends AsyncTask<String, Void, Basket> {
	private Context c;
	private ProgressDialog pd;
	private OnAcceptOfferListener onAcceptOfferListener;

	public interface OnAcceptOfferListener {
		public void onComplete(Basket basket);
	}
	
	public AcceptOfferTask(Context c, OnAcceptOfferListener onAcceptOfferListener) {
		this.c = c;
		this.onAcceptOfferListener = onAcceptOfferListener;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(c);
		pd.setMessage(c.getResources().getString(R.string.progress_loading));
		pd.show();
		// Cancelling the dialog calls cancel(true), and AsyncTask then runs onCancelled instead of
		// onPostExecute, so the listener is not called.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				AcceptOfferTask.this.cancel(true);
				
			}
		});
		super.onPreExecute();
	}
	
	@Override
	protected Basket doInBackground(String... params) {
		String operation = "Accept Offer";
		// No attributes are added for this operation.
		HashMap<String, String> operationsAttributes = new HashMap<String, String>();
		
		APIHelperV2 api = new APIHelperV2();
		String xml = api.generateXml(operation, operationsAttributes, null);
		String basketXML = api.callAPI(Constants.TICKETING_API_URL, xml);
		
		BasketParser basketParser = null;
		Basket basket = null;
		try {
			basketParser = new BasketParser(basketXML);
			basket = basketParser.getBasket();
		} catch (XmlPullParserException e) {
			Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Xml Parser", "IOException: " + e.getMessage());
			e.printStackTrace();
		}
		// Stays null if either parser step throws, because the error is only logged.
		return basket;
	}
	
	@Override
	protected void onPostExecute(Basket result) {
		pd.dismiss();
		// Callers must handle a null basket here.
		onAcceptOfferListener.onComplete(result);
		super.onPostExecute(result);
	}

}
