/*
 * A broadcast receiver that, for any intent it gets, asks the SDK core's payment bridge to fetch
 * products again. The intent's action and extras are logged but never read, so every broadcast
 * routed here has the same effect.
 */
package com.telsanor.platform.android.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsanor.platform.android.TelsanorSDKCore;
import com.telsanor.platform.android.util.Log;

public class PromotionReceiver extends BroadcastReceiver {

    private static final String TAG = PromotionReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive() context: " + context + ", intent: " + intent);

        TelsanorSDKCore.getInstance().getPaymentBridge().getProducts();
    }
}
