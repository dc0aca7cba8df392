/*
 * Sends an "Item Click" request for the performance id given to the constructor and lets
 * PerformanceDetailsParser parse the reply in the background, with a progress dialog shown
 * meanwhile. Nothing is returned, and parse failures are only logged. onComplete runs on the UI
 * thread after either outcome, unless cancelling the dialog has cancelled the task.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.parser.PerformanceDetailsParser;
import com.velnelor.android.util.APIHelperV2;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class PerformanceDetailsTask extends AsyncTask<Void, Void, Void> {
	public interface OnPerformanceDetailsListener {
		public void onComplete();
	}
	
	private Context c;
	private ProgressDialog pd;
	/**
	 * Held in a field because the task is executed with no arguments.
	 */
	private String performanceId;
	private OnPerformanceDetailsListener onPerformanceDetailsListener;
	
	public PerformanceDetailsTask(Context c, String performanceId, OnPerformanceDetailsListener onPerformanceDetailsListener){
		this.c = c;
		this.performanceId = performanceId;
		this.onPerformanceDetailsListener = onPerformanceDetailsListener;
	}
	

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(c);
		pd.setMessage(c.getResources().getString(R.string.progress_checking_avail));
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// After this, AsyncTask skips onPostExecute and onComplete.
				PerformanceDetailsTask.this.cancel(true);
				
			}
		});
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		String operation = "Item Click";
		HashMap<String, String> operationsAttributes = new HashMap<String, String>();
		// Same operation and ID attribute as EventDetailsTask; only the parser that reads the
		// reply differs.
		operationsAttributes.put("ID", performanceId);
		
		APIHelperV2 api = new APIHelperV2();
		String xml = api.generateXml(operation, operationsAttributes, null);
		String performanceXML = api.callAPI(Constants.TICKETING_API_URL, xml);
		
		PerformanceDetailsParser performanceParser = null;
		try {
			performanceParser = new PerformanceDetailsParser(performanceXML);
			performanceParser.parseXML();
		} catch (XmlPullParserException e) {
			Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Xml Parser", "IOException: " + e.getMessage());
			e.printStackTrace();
		}
		// Returns null in every case, so onPostExecute gets no sign of failure.
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		pd.dismiss();
		onPerformanceDetailsListener.onComplete();
		super.onPostExecute(result);
	}

}
