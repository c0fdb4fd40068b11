package com.telsanor.platform.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.telsanor.platform.android.util.Log;

/**
 * Receives GCM messages and hands them to {@code GcmIntentService} under a partial wake lock,
 * which the service releases with {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	private static final String TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive");

		startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
	}
}
