/*
 * Fills both button slots of EndUserLicenceWebView with the single close button, and passes a page
 * start on to it only while the activity is not finishing.
 */
package com.velnelor.android.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/**
 * The one-button form of EndUserLicenceWebView: shows a progress dialog while a terms or
 * information page loads, then hides the loading text and lets the user press the button.
 */
public class TermsWebView extends EndUserLicenceWebView {
	
	public TermsWebView(
			Activity activity, 
			Button btnClose,
			TextView loadingText){
		
		// The one button stands for both of the licence page's
		super(activity, btnClose, btnClose, loadingText);
		
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		// A closing screen gets no dialog.
		if(!activity.isFinishing())
			super.onPageStarted(view, url, favicon);
		
	}
	
}
