/*
 * Asks the ticketing API to delete one basket line item, named by the first execute argument, and
 * parses the reply into the updated Basket in the background. A progress dialog covers the
 * request, and cancelling the dialog cancels the task. The listener gets the Basket on the UI
 * thread, or null after a parse failure.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.model.Basket;
import com.velnelor.android.parser.BasketParser;
import com.velnelor.android.util.APIHelperV2;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class DeleteBasketItemTask extends AsyncTask<String, Void, Basket> {
	private static final String TAG = "DeleteBasketItemTask";
	private Context c;
	private ProgressDialog pd;
	private OnDeleteBasketItemListener onDeleteBasketItemListener;

	public interface OnDeleteBasketItemListener {
		public void onDelete(Basket basket);
	}
	
	public DeleteBasketItemTask(Context c, OnDeleteBasketItemListener onDeleteBasketItemListener) {
		this.c = c;
		this.onDeleteBasketItemListener = onDeleteBasketItemListener;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(c);
		pd.setMessage(c.getResources().getString(R.string.progress_loading));
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// After cancel(true), AsyncTask skips onPostExecute, so onDelete is not called for
				// a cancelled delete.
				DeleteBasketItemTask.this.cancel(true);
				
			}
		});
		super.onPreExecute();
	}
	
	@Override
	protected Basket doInBackground(String... basketItemId) {
		String operation = "Delete Basket Item";
		HashMap<String, String> operationsAttributes = new HashMap<String, String>();
		// Only the first argument is read, so execute must get at least one id.
		operationsAttributes.put("LineItemID", basketItemId[0]);
		
		APIHelperV2 api = new APIHelperV2();
		String xml = api.generateXml(operation, operationsAttributes, null);
		String basketXML = api.callAPI(Constants.TICKETING_API_URL, xml);
		
		BasketParser basketParser = null;
		Basket basket = null;
		try {
			basketParser = new BasketParser(basketXML);
			basket = basketParser.getBasket();
		} catch (XmlPullParserException e) {
			// Failures only print the stack trace and leave basket null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return basket;
	}
	
	@Override
	protected void onPostExecute(Basket result) {
		pd.dismiss();
		// Called with null when parsing failed.
		onDeleteBasketItemListener.onDelete(result);
		super.onPostExecute(result);
	}

}
