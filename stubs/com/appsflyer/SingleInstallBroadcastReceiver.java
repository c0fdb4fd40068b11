// Stand-in for the AppsFlyer tracker's install referrer receiver: logs the referrer under "AppsFlyer".
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AppsFlyer", "referrer: " + intent.getStringExtra("referrer"));
    }
}
