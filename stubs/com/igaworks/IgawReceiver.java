// Stand-in for the IGAWorks (AdBrix) install referrer receiver: logs the referrer under "IgawCommon".
package com.igaworks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IgawReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("IgawCommon", "referrer: " + intent.getStringExtra("referrer"));
    }
}
