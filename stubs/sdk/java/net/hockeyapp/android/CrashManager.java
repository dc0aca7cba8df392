// Stand-in for the HockeyApp crash-report service's CrashManager (no such service here):
// register only logs that crash reports would be checked for.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {

    public static void register(Context context, String appIdentifier) {
        Log.i("CrashManager", "crash reports not sent (stand-in), app " + appIdentifier);
    }
}
