/*
 * Shows a progress dialog while the WebView loads a page; when loading finishes, it dismisses the
 * dialog, hides the loading text, and enables and shows the two buttons passed to the constructor.
 */
package com.velnelor.android.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.velnelor.android.R;

public class EndUserLicenceWebView extends WebViewClient {
	
	ProgressDialog pd;
	Activity activity;
	Button btnContinue;
	Button btnCancel;
	TextView loadingText;
	
	public EndUserLicenceWebView(
			Activity activity, 
			Button btnContinue, 
			Button btnCancel,
			TextView loadingText){
		
		// The dialog and its message are set up once here so that onPageStarted can show the same
		// dialog on every page load.
		pd = new ProgressDialog(activity);
		pd.setMessage(activity.getResources().getString(R.string.progress_loading));
		
		this.activity = activity;
		this.btnContinue = btnContinue;
		this.btnCancel = btnCancel;
		this.loadingText = loadingText;
		
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		// Any exception from these UI calls is swallowed, so the superclass onPageFinished call
		// below still runs.
		try {
			
			pd.dismiss();
			loadingText.setVisibility(View.GONE);
			
			btnContinue.setEnabled(true);
			btnCancel.setEnabled(true);
			
			btnContinue.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			
		}
		catch(Exception e) {}
		
		super.onPageFinished(view, url);
		
	}	
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		pd.show();
		
		super.onPageStarted(view, url, favicon);
		
	}
	
}
