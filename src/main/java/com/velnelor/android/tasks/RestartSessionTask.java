/*
 * Re-sends the ticketing API's "Start Nav" request behind a progress dialog the back key cannot
 * close. It runs the full parse of the reply only when the returned session ID differs from
 * DataHolderV2.sessionId. The listener's onCompleted fires after every run, whether or not the
 * request or parsing succeeded, so callers cannot tell a failure from a success here.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.parser.NewSessionParser;
import com.velnelor.android.util.APIHelperV2;
import com.velnelor.android.util.DataHolderV2;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class RestartSessionTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog pd;
    private Context context;
    private OnSessionListener sessionListener;

    public RestartSessionTask(Context context, OnSessionListener sessionListener) {
        this.context = context;
        this.sessionListener = sessionListener;
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setMessage(context.getResources().getString(R.string.progress_loading));
        // Because the dialog is not cancelable, the back key cannot dismiss it, and the task
        // normally runs through to onPostExecute.
        pd.setCancelable(false);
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
        HashMap<String, String> operationsAttributes = new HashMap<String, String>();
        // Both counts are zero, so the request asks for no new releases and no promotions.
        operationsAttributes.put("NumNewReleases", "0");
        operationsAttributes.put("NumPromotions", "0");

        APIHelperV2 api = new APIHelperV2();
        String xml = api.generateXml("Start Nav", operationsAttributes, null);
        String response = api.callAPI(Constants.TICKETING_API_URL, xml);

        try {
            NewSessionParser parser = new NewSessionParser(response);
            String sessionId = parser.getSessionID();
            // A returned ID equal to the stored one skips the full parse, leaving the stored data
            // as it was. The ID must be non-null for this comparison.
            if (!sessionId.equals(DataHolderV2.sessionId)) {
                parser.parseXML();
            }
        } catch (XmlPullParserException e) {
            Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Xml Parser", "IOException: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        pd.dismiss();
        // Called even when the request or parse failed, because exceptions above are only logged.
        sessionListener.onCompleted();
        super.onPostExecute(result);
    }

    public interface OnSessionListener {
        void onCompleted();
    }
}
