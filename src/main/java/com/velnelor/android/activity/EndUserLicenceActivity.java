/*
 * Shows the terms and conditions page in a web view with a close button that finishes the
 * activity. The button starts disabled, and the TermsWebView client is given the button and the
 * loading text view so it can update them as the page loads.
 */
package com.velnelor.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.velnelor.android.R;
import com.velnelor.android.webview.TermsWebView;

public class EndUserLicenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
        // This view is not used here; it is only passed to the web view client.
        TextView loadingText = (TextView) findViewById(R.id.terms_text);

        Button btnClose = (Button) findViewById(R.id.tnc_close);
        // the close button stays disabled until the web view client enables it
        btnClose.setEnabled(false);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        WebView webview = (WebView) findViewById(R.id.tnc_webview);
        webview.loadUrl("http://www.ticketing.example/mobile/page/terms-and-conditions/");
        webview.setWebViewClient(new TermsWebView(this, btnClose, loadingText));
    }
}
