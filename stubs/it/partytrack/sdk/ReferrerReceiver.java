// Stand-in for the Partytrack install referrer receiver: logs the referrer under "Partytrack".
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Partytrack", "referrer: " + intent.getStringExtra("referrer"));
    }
}
