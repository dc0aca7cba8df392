// Stand-in for the sign-in/share SDK sample's SessionStore (no such service here): keeps the
// access token in SharedPreferences.
package com.velnelor.android.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
    private static final String PREFS = "facebook-session";
    private static final String TOKEN = "access_token";

    /** Called by Facebook.authorize when it makes a new token. */
    static boolean save(Facebook session, Context context) {
        // Only the token is saved, while the SDK sample also saves the token's expiry.
        return prefs(context).edit().putString(TOKEN, session.getAccessToken()).commit();
    }

    /** Puts a saved token into the session; true when the session is then valid. */
    public static boolean restore(Facebook session, Context context) {
        session.setAccessToken(prefs(context).getString(TOKEN, null));
        return session.isSessionValid();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
