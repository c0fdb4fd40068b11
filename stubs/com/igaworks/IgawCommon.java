// Stand-in for the IGAWorks (AdBrix) tracker's session calls: logs each under the tag "IgawCommon".
package com.igaworks;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Each call only logs; the real tracker reports sessions to its servers.
 */
public class IgawCommon {
    private static final String TAG = "IgawCommon";

    public static void startApplication(Context context) {
        Log.i(TAG, "startApplication: " + context.getPackageName());
    }

    public static void startSession(Context context) {
        Log.i(TAG, "startSession: " + context.getPackageName());
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }

    public static void autoSessionTracking(Application application) {
        Log.i(TAG, "autoSessionTracking: " + application.getPackageName());
    }
}
