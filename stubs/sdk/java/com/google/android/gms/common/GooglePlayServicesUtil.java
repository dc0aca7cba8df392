// Stand-in for Google Play services' GooglePlayServicesUtil (a device service Maven cannot serve):
// reports the services present; the error dialog is a plain AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // This stub always returns a dialog and ignores requestCode. The library instead returns
        // null for codes the user cannot resolve.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (status " + errorCode + ").")
                .setCancelable(true)
                .create();
    }
}
