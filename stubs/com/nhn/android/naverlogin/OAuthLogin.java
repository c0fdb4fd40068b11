// Stand-in for the Naver login SDK's OAuthLogin: signing in succeeds at once once initialised, with
// an access token that stays the same for the same device and client id; logging out drops it.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class OAuthLogin {
    public enum ErrorCode {
        NONE, NOT_INITIALIZED;

        public String getCode() {
            return name();
        }
    }

    private static final OAuthLogin instance = new OAuthLogin();

    private String clientId;
    private String accessToken;
    private ErrorCode lastError = ErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    /**
     * Runs the handler at once on the caller's thread with no sign-in screen; the Naver SDK shows
     * its login activity and calls back later.
     */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (clientId == null) {
            lastError = ErrorCode.NOT_INITIALIZED;
            handler.run(false);
            return;
        }
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        accessToken = "naver." + UUID.nameUUIDFromBytes((clientId + "/" + activity.getPackageName() + "/" + device).getBytes());
        lastError = ErrorCode.NONE;
        handler.run(true);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public ErrorCode getLastErrorCode(Context context) {
        return lastError;
    }

    public String getLastErrorDesc(Context context) {
        return lastError == ErrorCode.NOT_INITIALIZED ? "OAuthLogin.init was not called" : "";
    }

    public void logout(Context context) {
        accessToken = null;
    }
}
