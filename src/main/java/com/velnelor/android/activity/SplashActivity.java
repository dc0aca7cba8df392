/*
 * Launch screen that gates the app on a stored licence acceptance, Google Play services and a
 * server-side update flag. Every onStart refreshes favourite notifications, then either continues
 * with startSplash or shows the licence dialog, whose accept button saves the acceptance and
 * continues the same way. startSplash runs StartSessionTask only when Play services report
 * success, and its completion calls checkForUpdate, which reads DataHolderV2.featuredEvents to
 * choose between a blocking update screen and FeaturedActivity. The preference key and value
 * written by the dialog must match those read in onStart.
 */
package com.velnelor.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.velnelor.android.R;
import com.velnelor.android.notification.FavouritesNotification;
import com.velnelor.android.tasks.StartSessionTask;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.android.webview.EndUserLicenceWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SplashActivity extends Activity {

    /**
     * Id passed to showDialog; the platform builds the dialog through onCreateDialog on first use
     * and reuses it afterwards.
     */
    private static final int DIALOG_EULA = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	}

    @Override protected void onPause() {
        super.onPause();
    }


    /**
     * Only ConnectionResult.SUCCESS yields true. The four listed statuses show the Play services
     * error dialog, and cancelling it finishes the given activity; any other status returns false
     * without showing anything.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        boolean isSupported = false;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        switch (status) {
            case ConnectionResult.SUCCESS:
                isSupported = true;
        break;
    case ConnectionResult.SERVICE_MISSING:
    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
    case ConnectionResult.SERVICE_DISABLED:
    case ConnectionResult.SERVICE_INVALID:
                     Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
                                      activity, 0);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {


                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
                    dialog.show();
                    break;
            }
        return isSupported;
        }

    @Override
    protected void onStart() {
        super.onStart();

        FavouritesNotification fn = new FavouritesNotification(this);
        fn.updateNotifications(this);

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        // The empty default means a first launch counts as not accepted; the comparison below
        // ignores case.
        String strSaved = settings.getString("END_USER_LIC_ACCEPT", "");

        Log.i("", "Splash: " + strSaved);

        if(strSaved.equalsIgnoreCase("ACCEPTED_BY_USER")){
            startSplash();

        }  else {
            showDialog(DIALOG_EULA);
        }
    }

    void startSplash() {
        // When Play services are not ready, no session starts and the screen stays as it is, with
        // the error dialog if one was shown.
        if(isGooglePlayServicesAvailable(this)) {
            new StartSessionTask(this, new StartSessionTask.OnSessionListener() {
                @Override
                public void onCompleted() {
                    checkForUpdate();
                }
            }).execute();
        }

    }

    private void checkForUpdate() {
        // Stays false when featuredEvents is null, so a missing flag leads straight to
        // FeaturedActivity.
        boolean updateRequired = false;

        if(DataHolderV2.featuredEvents != null) {
            updateRequired = DataHolderV2.featuredEvents.isUpdate_required();
        }

        if(updateRequired) {
            // The update screen replaces the layout and the activity stays open, leaving the store
            // button as the only way forward.
            setContentView(R.layout.activity_critical_update_splash);

            findViewById(R.id.google_play_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appPackageName = getReleasePackageName();

                    // Tries the store app's market scheme first; if no activity handles it, the
                    // same package is opened on the Play Store web page.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });


        } else {
            startActivity(new Intent(this, FeaturedActivity.class));
            finish();
        }


    }

    /**
     * Removes the build suffix so the store link names the release package, e.g. "a.b.beta" loses
     * ".beta" (five characters) and becomes "a.b"; ".beta" is checked before ".debug", and a name
     * with neither is returned unchanged.
     */
    private String getReleasePackageName() {
        String packageName = getPackageName();

        String betaString = ".beta";
        String debugString = ".debug";

        if(packageName.contains(betaString)){
            packageName = packageName.substring(0, packageName.length() - betaString.length());
        } else if(packageName.contains(debugString)) {
            packageName = packageName.substring(0, packageName.length() - debugString.length());
        }

        return packageName;
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("End User License Agreement");

        LayoutInflater inflater =  LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.end_user_licence_dialog, (ViewGroup) findViewById(R.id.end_user_lic_layout_root));


        TextView loadingText = (TextView) layout.findViewById(R.id.loading_text);

        WebView wv = (WebView)layout.findViewById(R.id.end_user_lic_webview);
        wv.loadUrl("http://www.ticketbox.example/iphone/end_user_licence.html");

        Button btnClose = (Button) layout.findViewById(R.id.end_user_lic_close);
        // Both buttons start disabled and are handed, with the loading text, to
        // EndUserLicenceWebView, so any enabling happens there.
        btnClose.setEnabled(false);

        Button btnCancel = (Button) layout.findViewById(R.id.end_user_lic_cancel);
        btnCancel.setEnabled(false);

        wv.setWebViewClient(new EndUserLicenceWebView(this, btnClose, btnCancel, loadingText));

        builder.setView(layout);

        final Dialog dialog = builder.create();
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stores the acceptance with apply, which writes asynchronously, then continues
                // startup directly instead of waiting for the next onStart.
                dialog.dismiss();
                SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("END_USER_LIC_ACCEPT", "ACCEPTED_BY_USER");
                editor.apply();

                startSplash();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Declining closes the splash activity and saves nothing, so the dialog returns on
                // the next launch.
                dialog.dismiss();
                finish();
            }
        });

        return dialog;
    }
}
