// Stand-in for the Partytrack tracker: logs every event, with its values, under the tag "Partytrack".
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
    private static final String TAG = "Partytrack";

    public static void start(Context context, int appId, String appKey) {
        Log.i(TAG, "start: appId=" + appId);
    }

    public static void event(String name) {
        Log.i(TAG, "event: " + name);
    }

    public static void payment(String itemName, float price, String currency, int count) {
        Log.i(TAG, "payment: " + itemName + ", price=" + price + ", currency=" + currency + ", count=" + count);
    }
}
