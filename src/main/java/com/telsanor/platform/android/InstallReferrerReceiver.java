/*
 * Passes a single install referrer broadcast on to up to three tracking SDK receivers. Each one
 * runs only when its manifest metadata keys exist and TrackingHelper reports that tool as valid.
 * The checks are independent, so none, one or several receivers may run, each a fresh instance
 * given the same context and intent.
 */
package com.telsanor.platform.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.igaworks.IgawReceiver;
import com.telsanor.platform.android.helper.TrackingHelper;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.Tools;

import it.partytrack.sdk.ReferrerReceiver;

/**
 * Forwards the install referrer to the configured tracking tools (Igaworks, Partytrack, AppsFlyer).
 *
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
	
	public static final String TAG = InstallReferrerReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive()");

		if(Tools.hasMetadata(context, "igaworks_app_key") && Tools.hasMetadata(context, "igaworks_hash_key") && TrackingHelper.isValidAdBrix()) {
			Log.i(TAG, "Receive Igaworks Referrer");
			IgawReceiver igawReceiver = new IgawReceiver();
			igawReceiver.onReceive(context, intent);
		}
		if(Tools.hasMetadata(context, "partytrack_app_id") && Tools.hasMetadata(context, "partytrack_app_key") && TrackingHelper.isValidPartyTrack()) {
			Log.i(TAG, "Receive Partytrack Referrer");
			ReferrerReceiver partyReceiver = new ReferrerReceiver();
			partyReceiver.onReceive(context, intent);
		}
		// AppsFlyer needs only one metadata key, its dev key, while the other two tools each
		// require two keys.
		if(Tools.hasMetadata(context, "com.telsanor.sdk.appsflyer.dev.key") && TrackingHelper.isValidAppsFlyer()) {
			Log.i(TAG, "Receive AppsFlyer Referrer");
			SingleInstallBroadcastReceiver appsFlyerReceiver = new SingleInstallBroadcastReceiver();
			appsFlyerReceiver.onReceive(context, intent);
		}
	}

}
