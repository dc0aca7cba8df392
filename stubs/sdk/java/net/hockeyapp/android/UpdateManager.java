// Stand-in for the HockeyApp SDK's UpdateManager, its in-app update check (no such service here):
// register and unregister only log; no update is ever offered.
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

public class UpdateManager {

    public static void register(Activity activity, String appIdentifier) {
        Log.i("UpdateManager", "update check skipped (stand-in), app " + appIdentifier);
    }

    public static void unregister() {
        Log.i("UpdateManager", "unregistered (stand-in)");
    }
}
