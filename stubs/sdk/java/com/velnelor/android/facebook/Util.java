// Stand-in for the sign-in/share SDK's Util (no such service here): only showAlert, a plain
// AlertDialog.
package com.velnelor.android.facebook;

import android.app.AlertDialog;
import android.content.Context;

public class Util {

    public static void showAlert(Context context, String title, String text) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
    }
}
