// Stand-in for the Facebook SDK's FacebookSdk: initialising only notes the app it runs for.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize: " + context.getPackageName());
    }
}
