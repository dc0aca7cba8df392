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

/**
 * The one-button form of EndUserLicenceWebView: shows a progress dialog while a terms or
 * information page loads, then hides the loading text and lets the user press the button.
 */
public class TermsWebView extends WebViewClient {
	
	ProgressDialog pd;
	Activity activity;
	Button btnClose;
	TextView loadingText;
	
	public TermsWebView(
			Activity activity, 
			Button btnClose,
			TextView loadingText){
		
		// One dialog is built here and reused for every page load.
		pd = new ProgressDialog(activity);
		pd.setMessage(activity.getResources().getString(R.string.progress_loading));
		
		this.activity = activity;
		this.btnClose = btnClose;
		this.loadingText = loadingText;
		
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		try {
			
			pd.dismiss();
			loadingText.setVisibility(View.GONE);
			
		}
		catch(Exception e) {}
		
		// The button becomes usable only once a page has finished loading.
		try {
			
			btnClose.setEnabled(true);
			btnClose.setVisibility(View.VISIBLE);
			
		}
		catch(Exception e) {}
		
		super.onPageFinished(view, url);
		
	}	
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		// Runs on every page start, so each new load shows the same dialog again. A closing
		// screen gets none.
		if(!activity.isFinishing())
			pd.show();
		
		super.onPageStarted(view, url, favicon);
		
	}
	
}
