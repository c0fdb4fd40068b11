/*
 * Registers the device for Google Cloud Messaging and sends the resulting id to the platform
 * server. registration checks Play Services, then gets the registration id on a background thread.
 * Back on the UI thread it posts that id with the user's token, and the id is saved to preferences
 * only after the server accepts it.
 */
package com.telsanor.platform.android;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.User;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class Gcm {
	private static final String TAG = "Gcm";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private Context context;

	private GoogleCloudMessaging gcm;

	private String regid;
	
	public Gcm(Context context) {
		this.context = context;
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 * Logs a message if the device is not supported.
	 */
	public boolean checkPlayServices() {
		// Any result other than SUCCESS returns false; only errors the user cannot resolve are
		// logged.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	
	public void registration(final String senderId, final User user) throws Exception {
		
		// Checked before any work so a null fails in the caller's thread, not inside the
		// background task.
		if (senderId == null) throw new NullPointerException("SenderID may not be null");
		if (user == null) throw new NullPointerException("User may not be null");

		Log.i(String.format("GCM registration - senderId:%s, user:%s", senderId, user.getUserId()));
		
		// Check device for Play Services APK.
		if (!checkPlayServices()) {
			Log.w("No valid Google Play Services APK found.");
		} else {
			// Obtained once per Gcm object and reused by later registration calls.
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					try {
						// register blocks on the network, hence doInBackground; an exception makes
						// the task return null.
						regid = gcm.register(senderId);

					} catch (Exception ex) {
						Log.e(TAG, ex.toString());
						ex.printStackTrace();
						return null;
					}

					return regid;
				}

				@Override
				protected void onPostExecute(final String regId) {
					// A failed registration has no token to send.
					if (regId == null) {
						return;
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", user.getUserToken());
					params.put("push_device", "android");
					params.put("push_token", regId);

					TelsanorHttpClient.getInstance().post(context, Urls.API_UPDATE_PUSH_TOKEN_URL, params, new ITelsanorResponse() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							Log.i("Device registered, registration ID=" + regId);
							PreferenceUtil.getInstance().storeRegistrationId(context, regId);
						}

						@Override
						public void onFailure(String errorMessage) {
							Log.e(errorMessage);
						}
					});
				}

			}.execute(null, null, null);

		}
	}
}
