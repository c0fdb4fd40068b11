/*
 * Keeps the server's push token current when the instance ID token is refreshed. onTokenRefresh
 * reads the sender ID from preferences and fetches a new GCM token. It passes the token to
 * TrackingHelper, then posts it to the push-token endpoint together with the user token. The token
 * is stored locally only after the server accepts it.
 */
package com.telsanor.platform.android.helper;

import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class NMInstanceIdService extends InstanceIDListenerService {

    private static final String TAG = NMInstanceIdService.class.getName();
    /**
     * Shared between onTokenRefresh and the asynchronous success callback, which stores the value
     * this field holds when the response arrives.
     */
    private String mRefreshedToken = null;

    @Override
    public void onTokenRefresh() {
        Log.v(TAG, "onTokenRefresh()");
        super.onTokenRefresh();
        String senderId = PreferenceUtil.getInstance().getGoogleProjNum();
        Log.v(TAG, "onTokenRefresh() senderId: [" + senderId + "]");
        // With no sender ID saved, no token is requested and nothing is sent.
        if (!TextUtils.isEmpty(senderId)) {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            try {
                mRefreshedToken = instanceID.getToken(senderId,
                        "GCM", null);
                if (mRefreshedToken != null) {
                    // The tracking update runs before the server post, and only for a non-null
                    // token.
                    TrackingHelper.updateServerUninstallToken(getApplicationContext(), mRefreshedToken);
                    sendGCMTokenToServer();
                }
            } catch (Throwable t) {
                // Any error, including one thrown from the tracking update or the post setup, is
                // only logged.
                Log.e("MyInstanceIdService", "onTokenRefresh: Couldn't get the refreshed token.", t);
            }
        }
    }

    private void sendGCMTokenToServer() {
        Log.v(TAG, "onTokenRefresh() mRefreshedToken: [" + mRefreshedToken + "]");
        if (mRefreshedToken != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The server links the push token to the user through the stored user token.
            params.put("token", PreferenceUtil.getInstance().getUserToken());
            params.put("push_device", "android");
            params.put("push_token", mRefreshedToken);
            TelsanorHttpClient.getInstance().post(getApplicationContext(), Urls.API_UPDATE_PUSH_TOKEN_URL, params, new ITelsanorResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i("Device registered, registration ID=" + mRefreshedToken);
                    // Persist the regID - no need to register again.
                    PreferenceUtil.getInstance().storeRegistrationId(getApplicationContext(), mRefreshedToken);
                }

                @Override
                public void onFailure(String response) {
                    // On failure the response is only logged and nothing is retried.
                    Log.e(response);
                }
            });
        }
    }
}
