/*
 * Runs a ticketing API "Search" request built from whichever of search text, product, region and
 * start date were given, and hands the parsed rows to the listener. Each row is a HashMap of
 * strings produced by SearchParser. If parsing fails, the background step returns null and keeps
 * the raw reply as the error message. onPostExecute chooses between onComplete and onError based
 * on that null.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.parser.SearchParser;
import com.velnelor.android.util.APIHelperV2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class SearchTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
    private ProgressDialog pd;
    private Context context;
    private String search;
    private String productId;
    private String regionId;
    private Date start;
    private OnSearchListener onSearchListener;
    private String errorMessage;

    public SearchTask(Context context, String search, String productId, String regionId, Date start, OnSearchListener onSearchListener) {
        this.context = context;
        this.search = search;
        this.productId = productId;
        this.regionId = regionId;
        this.start = start;
        this.onSearchListener = onSearchListener;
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
    protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
        HashMap<String, String> operationsAttributes = new HashMap<String, String>();
        // Null filters are left out of the request rather than sent empty, so any combination,
        // including none, is allowed.
        if (search != null) {
            operationsAttributes.put("SearchString", search);
        }
        if (productId != null) {
            operationsAttributes.put("ProductID", productId);
        }
        if (regionId != null) {
            operationsAttributes.put("RegionID", regionId);
        }
        // PerfDate is eight digits with no separators: two for the day, two for the month and four
        // for the year, formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        if (start != null) {
            operationsAttributes.put("PerfDate", sdf.format(start));
        }

        APIHelperV2 api = new APIHelperV2();
        String xml = api.generateXml("Search", operationsAttributes, null);
        String response = api.callAPI(Constants.TICKETING_API_URL, xml);

        // Starts as an empty list. A successful parse replaces it, and an exception sets it to
        // null, which is the signal onPostExecute tests.
        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
        try {
            SearchParser parser = new SearchParser(response);
            results = parser.parseXMLForResult();
        } catch (XmlPullParserException e) {
            Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
            e.printStackTrace();
            results = null;
            errorMessage = response; // such as the helper's connection message
        } catch (IOException e) {
            Log.e("Xml Parser", "IOException: " + e.getMessage());
            e.printStackTrace();
            results = null;
            errorMessage = response;
        }

        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
        pd.dismiss();
        // Only null means error; an empty list is a successful search with no matches.
        if (result != null) {
            onSearchListener.onComplete(result);
        } else {
            onSearchListener.onError(errorMessage);
        }
        super.onPostExecute(result);
    }

    public interface OnSearchListener {
        void onComplete(ArrayList<HashMap<String, String>> events);
        void onError(String message);
    }
}
