// Stand-in for the AppsFlyer tracker: writes every event it receives, with its values, to the
// Android log under the tag "AppsFlyer".
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * This stub only logs; the real AppsFlyer SDK reports launches and events to its servers.
     */
    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking: " + application.getPackageName());
    }

    public void sendPushNotificationData(Activity activity) {
        Log.i(TAG, "sendPushNotificationData: " + activity.getIntent());
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i(TAG, "sendDeepLinkData: " + activity.getIntent().getData());
    }

    /**
     * The real SDK later calls this listener with conversion data, but this stub never calls it.
     */
    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Log.i(TAG, "registerConversionListener: " + listener);
    }

    public void enableUninstallTracking(String senderId) {
        Log.i(TAG, "enableUninstallTracking: " + senderId);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken: " + token);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent: " + eventName + " " + eventValues);
    }
}
