/*
 * Sends an "Item Click" request for the id passed to execute and feeds the reply to
 * EventDetailsParser in the background. Parsed data is not returned. The task's result is an error
 * text: null on success, or the raw reply when parsing throws. On the UI thread that text, if
 * there is one, is shown as a toast, the progress dialog closes and the listener is told the task
 * finished.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.parser.EventDetailsParser;
import com.velnelor.android.util.APIHelperV2;
import com.velnelor.android.util.Generic;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class EventDetailsTask extends AsyncTask<String, Void, String> {
	public interface OnEventListener {
		public void onCompleted();
	}
	
	private Context c;
	private ProgressDialog pd;
	private OnEventListener eventListener;
	
	public EventDetailsTask(Context c, OnEventListener eventListener){
		this.c = c;
		this.eventListener = eventListener;
	}
	

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(c);
		pd.setMessage(c.getResources().getString(R.string.progress_loading));
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancelled task skips onPostExecute, so neither the toast nor onCompleted runs.
				EventDetailsTask.this.cancel(true);
				
			}
		});
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... id) {
		String operation = "Item Click";
		HashMap<String, String> operationsAttributes = new HashMap<String, String>();
		// Only id[0] is used, so at least one id must be passed.
		operationsAttributes.put("ID", id[0]);

		APIHelperV2 api = new APIHelperV2();
		String xml = api.generateXml(operation, operationsAttributes, null);
		String eventsXML = api.callAPI(Constants.TICKETING_API_URL, xml);
		
		EventDetailsParser eventDetailsParser = null;
		
		String errorMessage = null;
		
		try {
			eventDetailsParser = new EventDetailsParser(eventsXML);
			eventDetailsParser.parseXML();
		} catch (XmlPullParserException e) {
			Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
			e.printStackTrace();
			errorMessage = eventsXML; // such as the helper's connection message
		} catch (IOException e) {
			Log.e("Xml Parser", "IOException: " + e.getMessage());
			e.printStackTrace();
			errorMessage = eventsXML;
		}
		
		
		// Null means the parser ran without throwing.
		return errorMessage;
	}
	
	@Override
	protected void onPostExecute(String errorMessage) {
		if(errorMessage != null){
			Generic.makeToast(c, errorMessage);
		}
		pd.dismiss();
		// Runs after a failure as well, so the listener cannot tell success from error.
		eventListener.onCompleted();
		super.onPostExecute(errorMessage);
	}

}
