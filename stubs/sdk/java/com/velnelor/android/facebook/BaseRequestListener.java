// Stand-in for the sign-in/share SDK sample's BaseRequestListener (no such service here):
// subclasses write onComplete; errors are logged.
package com.velnelor.android.facebook;

import android.util.Log;

import java.io.IOException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
    private static final String TAG = "Facebook";

    @Override
    public void onIOException(IOException e) {
        Log.e(TAG, "request failed", e);
    }

    @Override
    public void onFacebookError(FacebookError e) {
        Log.e(TAG, "request error", e);
    }
}
