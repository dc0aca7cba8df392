// Stand-in for the social network's sign-in/share SDK class (no such service here):
// authorize completes at once with a locally made access token (kept in SessionStore),
// dialog and request record what would be posted and complete. A test reads the last post
// from lastAction and lastPosted.
package com.velnelor.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class Facebook {
    private static final String TAG = "Facebook";

    /** The dialog action ("feed") or graph path ("me/feed") of the last post. */
    public static volatile String lastAction;
    /** A copy of the parameters of the last post. */
    public static volatile Bundle lastPosted;

    private final String appId;
    private String accessToken;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * Signs in at once: a restored session keeps its token, otherwise a new one is made and
     * saved. The listener gets access_token.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        if (!isSessionValid()) {
            accessToken = "token-" + UUID.randomUUID();
            SessionStore.save(this, activity);
        }
        // The permissions are only logged, while the SDK asks the user to grant them.
        Log.i(TAG, "authorized app " + appId + " for " + String.join(",", permissions));
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    /** Records the post the dialog would make and completes with its post_id. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        // context is not used here, while the SDK shows a web dialog for the action.
        String id = record(action, parameters);
        Bundle values = new Bundle();
        values.putString("post_id", id);
        listener.onComplete(values);
    }

    /** Records the post and answers with the new object's id as JSON. */
    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws MalformedURLException, IOException {
        String id = record(graphPath, parameters);
        Log.i(TAG, httpMethod + " " + graphPath);
        return "{\"id\":\"" + id + "\"}";
    }

    private static String record(String action, Bundle parameters) {
        lastPosted = new Bundle(parameters);
        lastAction = action;
        String id = UUID.randomUUID().toString();
        Log.i(TAG, "posted " + action + " " + parameters.keySet() + " as " + id);
        return id;
    }

    // Used by SessionStore.

    String getAccessToken() {
        return accessToken;
    }

    void setAccessToken(String token) {
        accessToken = token;
    }

    /**
     * Only a set token counts here, while the SDK also treats an expired token as not valid.
     */
    boolean isSessionValid() {
        return accessToken != null;
    }
}
