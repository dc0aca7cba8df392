/*
 * Shows a featured event's page in a JavaScript-enabled WebView, restyling it with an Android
 * stylesheet after each load and asking for confirmation before the back key closes it. The event
 * comes from the launching intent and is read by both the initial load and the page-finished hook.
 */
package com.velnelor.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnelor.android.R;
import com.velnelor.android.pojo.FeaturedEventsPOJO;

@SuppressLint("SetJavaScriptEnabled")
public class HighLoadEventActivity extends Activity {


	private WebView mWebView;
	/**
	 * Intent extra key; the extra must hold a serializable FeaturedEvent, since onCreate and every
	 * page-finished callback dereference it without a null check.
	 */
	public static final String FEATURED_EVENT = "FEATURED_EVENT";

	private FeaturedEventsPOJO.Featured.FeaturedEvent mFeaturedEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first; it enables
		// the title-bar progress meter fed below.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.highload);

		mFeaturedEvent = (FeaturedEventsPOJO.Featured.FeaturedEvent) getIntent().getSerializableExtra(FEATURED_EVENT);

		mWebView = (WebView) findViewById(R.id.highload_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setWebChromeClient(new WebChromeClient() {

			// WebView reports progress from 0 to 100 while the window meter runs to 10000, so 50
			// becomes 5000.
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different
				// scales.
				// The progress meter will automatically disappear when we reach
				// 100%
				setProgress(progress * 100);
			}

			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
				super.onReceivedTitle(view, title);

			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView webview, String url) {
				String stylesheet = "<link rel=\"stylesheet\" type=\"text/css\" href=\""
						+ mFeaturedEvent.getStyles().getAndroid()
						+ "\" media=\"screen\" />";

				String s = "var ss = document.createElement(\"link\");"
						+ "ss.type = \"text/css\";" + "ss.rel = \"stylesheet\";"
						+ "ss.href = \"" + mFeaturedEvent.getStyles().getAndroid()
						+ "\";"
						+ "document.getElementsByTagName(\"head\")[0].appendChild(ss);";

				// The script appends a link element for the style URL to the document head, so
				// every finished page, including pages reached by links, gets the stylesheet.
				webview.loadUrl("javascript:(function() { " + s + "})()");
			}
		});

		mWebView.loadUrl(mFeaturedEvent.getUrl());

	}

   /**
    * Back never closes the screen directly: Yes finishes the activity, and No leaves the page and
    * its queue position as they are.
    */
   @Override
    public void onBackPressed() {
        // MessageBox code start

        AlertDialog.Builder dialogBox = new AlertDialog.Builder(HighLoadEventActivity.this);

        // Set message box properties

        dialogBox.setTitle("Leave Queue");
        dialogBox.setMessage("Are you sure you want to leave the Queue ?");

        // Add 1st button

        dialogBox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	HighLoadEventActivity.this.finish();
            }
        });

        // Add 2nd button

        dialogBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do-Nothing
            }
        });
        dialogBox.show();
        // MessageBox code end
    }

}
