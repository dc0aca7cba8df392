/*
 * Shows the terms and conditions page with a button that either just closes the screen or, when
 * the intent's "to_checkout" extra is true, also opens CheckoutActivity. The button starts
 * disabled and is passed with the loading text to TermsWebView.
 */
package com.velnelor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.velnelor.android.R;
import com.velnelor.android.webview.TermsWebView;

public class TermsAndConditionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terms_and_conditions);

        TextView loadingText = (TextView) findViewById(R.id.terms_text);
        // A missing intent or extra leaves this false; it is copied into checkout because the
        // click listener needs a final value.
        Boolean toCheckout = false;

        if(getIntent() != null) {
            toCheckout = getIntent().getBooleanExtra("to_checkout", false);
        }

        final boolean checkout = toCheckout;

        Button btnClose = (Button)findViewById(R.id.tnc_close);
        btnClose.setEnabled(false);

        // Outside checkout the label becomes "Close"; otherwise the layout's own label stays.
        if(!toCheckout) {
            btnClose.setText("Close");
        }

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i("", "checkout: " + checkout);
                if(checkout) {
                    Intent i = new Intent(TermsAndConditionsActivity.this, CheckoutActivity.class);
                    TermsAndConditionsActivity.this.startActivity(i);
                }
                TermsAndConditionsActivity.this.finish();

            }
        });

        WebView webview = (WebView)findViewById(R.id.tnc_webview);
        webview.loadUrl("http://www.ticketbox.example/mobile/page/terms-and-conditions/");

        webview.setWebViewClient(new TermsWebView(this, btnClose, loadingText));
    }
}
