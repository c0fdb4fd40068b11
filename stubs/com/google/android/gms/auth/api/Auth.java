// Stand-in for Google Play services' Auth entry point: the sign-in API. The sign-in intent, handed
// back as the activity result, gives a successful sign-in whose id token stays the same for the
// same device and server client id; anything else gives a cancelled sign-in.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public class Auth {
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        private static final String EXTRA_ID_TOKEN = "idToken";

        public Intent getSignInIntent(GoogleApiClient client) {
            Context context = client.getContext();
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = client.getServerClientId() + "/" + context.getPackageName() + "/" + device;
            return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_ID_TOKEN, "gid." + UUID.nameUUIDFromBytes(seed.getBytes()));
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || !ACTION_SIGN_IN.equals(data.getAction()) || data.getStringExtra(EXTRA_ID_TOKEN) == null) {
                return new GoogleSignInResult(new Status(12501, "sign-in cancelled"), null);
            }
            return new GoogleSignInResult(new Status(0, null), new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)));
        }

        public PendingStatus signOut(GoogleApiClient client) {
            return new PendingStatus();
        }

        public PendingStatus revokeAccess(GoogleApiClient client) {
            return new PendingStatus();
        }
    }

    /** The answer to sign-out and revoke: both succeed at once. */
    public static class PendingStatus {
        public void setResultCallback(ResultCallback<Status> callback) {
            callback.onResult(new Status(0, null));
        }
    }
}
