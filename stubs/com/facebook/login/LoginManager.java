// Stand-in for the Facebook SDK's LoginManager: signing in starts the login activity for result,
// and the result forwarded to the CallbackManager gives an access token that stays the same for
// the same device; a cancelled result cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.List;
import java.util.UUID;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final String EXTRA_TOKEN = "access_token";
    private static final LoginManager instance = new LoginManager();

    private DefaultAudience defaultAudience;
    private LoginBehavior loginBehavior;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
                callback.onError(new FacebookException("Login result has no access token"));
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN))));
            }
        });
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, List<String> permissions) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // This stub makes the token itself, a name-based UUID of the package and Android id, so
        // the token repeats on the same device. The real SDK gets its tokens through Facebook's
        // login flow.
        String token = "fb." + UUID.nameUUIDFromBytes((activity.getPackageName() + "/" + device).getBytes());
        Log.i("LoginManager", "logIn " + permissions + ", " + loginBehavior + ", " + defaultAudience);
        Intent intent = new Intent("com.facebook.LOGIN").putExtra(EXTRA_TOKEN, token);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * This only logs; the real logOut clears the current access token.
     */
    public void logOut() {
        Log.i("LoginManager", "logOut");
    }
}
