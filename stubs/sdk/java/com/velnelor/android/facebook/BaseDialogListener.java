// Stand-in for the sign-in/share SDK sample's BaseDialogListener (no such service here):
// subclasses write onComplete; errors and cancel are logged.
package com.velnelor.android.facebook;

import android.util.Log;

public abstract class BaseDialogListener implements Facebook.DialogListener {
    private static final String TAG = "Facebook";

    @Override
    public void onFacebookError(FacebookError e) {
        Log.e(TAG, "dialog failed", e);
    }

    @Override
    public void onError(DialogError e) {
        Log.e(TAG, "dialog error", e);
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "dialog cancelled");
    }
}
