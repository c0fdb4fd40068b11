/*
 * Wraps Google sign-in around one static GoogleApiClient and hands the server ID token to the
 * app's callback. init must run first to build the client, and only when the Google login bit is
 * set. login stores the callback, marks a sign-in as pending and reconnects. onConnected then
 * starts the sign-in activity. The host activity must pass its results to onActivityResult, which
 * delivers the token and stores a "logged in" preference flag. Connection failures open a
 * resolution activity or an error dialog, whose outcome comes back through onActivityResult or the
 * cancel listener. onStart and onStop reconnect and disconnect only while that stored flag is
 * true.
 */
package com.telsanor.platform.android.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.telsanor.platform.android.AppManager;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.TelsanorSDKCore;
import com.telsanor.platform.android.TelsanorSDKOption;
import com.telsanor.platform.android.base.NMRequestCode;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.util.Log;

public class GoogleSDKHelper {
    private static final String TAG = GoogleSDKHelper.class.getName();

    /**
     * Stays null when init is never called, the Google login bit is off, or building the client
     * throws; login then fails at once with "mGoogleApiClient == null".
     */
    private static GoogleApiClient mGoogleApiClient = null;
    /**
     * Request code for the sign-in activity; onActivityResult uses it to pick out the sign-in
     * result.
     */
    private static final int GOOGLE_SDK_LOGIN_REQUEST_CODE = NMRequestCode.GOOGLE_SDK_HELPER_GET_TOKEN;
    /**
     * Keeps a second resolution or error dialog from opening while one is shown. Cleared by the
     * result for request 1002 or 1003 or by cancelling the dialog.
     */
    private static boolean mResolvingError = false;
    /**
     * Request code for the resolution activity that onConnectionFailed starts when the failure has
     * a resolution.
     */
    private static final int GOOGLE_CONNECTION_FAILURE_RESOLUTION_REQUEST = NMRequestCode.GOOGLE_SDK_HELPER_RESOLVE_ERROR;
    /**
     * Request code for the error dialog that onConnectionFailed shows when the failure has no
     * resolution.
     */
    private static final int GOOGLE_DIALOG_REQUEST = NMRequestCode.GOOGLE_SDK_HELPER_ERROR;

    /**
     * Holds the callback from the latest login call, so results from an earlier attempt also go to
     * it. googleApiClientConnect also needs it to be non-null, so no connect happens before login
     * has been called once.
     */
    private static SDKCallback<String> mLoginCallback = null;
    /**
     * Set by login() and cleared when onConnected opens the sign-in screen, so reconnects (onStart,
     * suspension) keep the client connected without showing the sign-in screen again.
     */
    private static boolean mSignInPending = false;
    /**
     * Set by revokeAccess and read later in the asynchronous revoke result.
     */
    private static TelsanorSDKCore.UnregisterCallback mUnregisterCallback = null;

    /**
     * Google SDK Init
     */
    public static void init() {
        Log.v(TAG, "init()");
        // The login type is a bit mask. If it holds only other providers' bits, the AND gives 0
        // and no client is built.
        if ((TelsanorSDKOption.getInstance().getLoginType() & TelsanorSDKOption.LOGIN_TYPE_GOOGLE) != 0) {
            try {
                //구글 ID 초기화
                App app = AppManager.getInstance().getApp();
                String googleLoginServerClientID = app.getGoogleLoginServerClientID();
                Log.v(TAG, "init() googleLoginServerClientID: " + googleLoginServerClientID);

                // The SDK context must be an Activity. Any other type throws ClassCastException,
                // which the catch below logs.
                Activity activity = (Activity) TelsanorSDKCore.getInstance().getContext();
                // A missing or empty server client ID only shows a toast; the client is still
                // built with that value.
                if (googleLoginServerClientID == null || googleLoginServerClientID.equalsIgnoreCase("")) {
                    Toast.makeText(activity, "googleLoginServerClientID: " + googleLoginServerClientID, Toast.LENGTH_SHORT).show();
                }

                // Asking for an ID token tied to the server client ID is what gives
                // onActivityResult a token to pass to the login callback.
                GoogleSignInOptions gso = new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(googleLoginServerClientID)
                        .requestEmail()
                        .build();
                // The callbacks registered here drive the rest of the flow: onConnected launches
                // sign-in and onConnectionFailed handles errors.
                mGoogleApiClient = new GoogleApiClient.Builder(activity)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addConnectionCallbacks(connectionCallbacks)
                        .addOnConnectionFailedListener(onConnectionFailedListener)
                        .build();

            } catch (Exception e) {
                // Any failure leaves mGoogleApiClient as it was, which is null on the first call.
                e.printStackTrace();
                Log.e(TAG, "Error Google init()");
            }
        }
    }

    /**
     * GoogleAPI Connect
     */
    private static void googleApiClientConnect() {
        // Quietly does nothing unless both a client and a login callback exist, so failures here
        // are never reported.
        if (mLoginCallback != null && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * login google
     * 인증토큰 요청하고 인증받은 결과를 callback을 통해 앱에 전달한다.
     */
    public static void login(SDKCallback<String> loginCallback) {
        Log.v(TAG, "login() mGoogleApiClient: " + mGoogleApiClient);
        // The callback is stored before the null check, so even the null-client failure below goes
        // to the new callback.
        mLoginCallback = loginCallback;
        if (mGoogleApiClient != null) {
            // Must be set before connecting, because onConnected reads it to decide whether to
            // open the sign-in screen.
            mSignInPending = true;
            // A client still connected from an earlier sign-in gives no new onConnected, so it
            // connects anew.
            mGoogleApiClient.disconnect();
            googleApiClientConnect();
        } else {
            // A null callback means the failure is not reported anywhere.
            if (mLoginCallback != null) {
                mLoginCallback.onFailure(new TelsanorException("mGoogleApiClient == null"));
            }
        }
    }

    /**
     * logout google
     */
    public static void logout() {
        Log.v(TAG, "logout()");
        // When the client is not connected, nothing happens and the stored logged-in flag keeps
        // its value.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // The sign-out is asynchronous. The disconnect and the flag reset both run in the
            // result, whatever the status.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            Log.d(TAG, "signOut:onResult:" + status);

                            if (mGoogleApiClient != null) {
                                mGoogleApiClient.disconnect();
                            }

                            //로그인 상태 초기화
                            PreferenceUtil.getInstance().setGoogleLogined(false);
                        }
                    });
        }
    }

    /**
     * 회원탈퇴
     */
    public static void revokeAccess(TelsanorSDKCore.UnregisterCallback callback) {
        Log.v(TAG, "revokeAccess()");
        // If the client is not connected, the callback is told of failure at once.
        mUnregisterCallback = callback;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            Log.d(TAG, "revokeAccess:onResult:" + status);
                            if (mGoogleApiClient != null) {
                                mGoogleApiClient.disconnect();
                            }

                            // The callback may be null; the client is still disconnected in that
                            // case.
                            if (mUnregisterCallback != null) {
                                // The stored flag is cleared only on a successful revoke.
                                if (status.isSuccess()) {
                                    PreferenceUtil.getInstance().setGoogleLogined(false);
                                    mUnregisterCallback.onSuccess();
                                } else {
                                    mUnregisterCallback.onFailure(new TelsanorException(status.getStatusMessage()));
                                }
                            }
                        }
                    });
        } else if (mUnregisterCallback != null) {
            mUnregisterCallback.onFailure(new TelsanorException("mGoogleApiClient is not connected"));
        }
    }

    public static void onStart() {
        Log.v(TAG, "onStart()");
        // Reconnects only if a previous sign-in succeeded. onConnected shows the sign-in UI only
        // for a pending login(), so this only reconnects.
        boolean isGoogleLogined = PreferenceUtil.getInstance().getGoogleLogined();
        // Also needs a login callback (see googleApiClientConnect). After a process restart,
        // onStart therefore does not connect until login has been called again.
        if (mGoogleApiClient != null && isGoogleLogined) {
            googleApiClientConnect();
        }
    }

    /**
     * 구글 핸들러 중지
     */
    public static void onStop() {
        Log.v(TAG, "onStop()");
        boolean isGoogleLogined = PreferenceUtil.getInstance().getGoogleLogined();
        // A client connected for a pending login while the flag is still false is left connected
        // here.
        if (mGoogleApiClient != null && isGoogleLogined) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Returns true when the request code belongs to this helper, and false otherwise so the caller
     * can route the result elsewhere.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        boolean ret = true;
        if (requestCode == GOOGLE_SDK_LOGIN_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result or status still returns true but tells the callback nothing.
            if (result != null) {
                Status status = result.getStatus();
                if (status != null) {
                    Log.v(TAG, "onActivityResult() status: " + status);
                    if (result.isSuccess()) {
                        // Google 로그인 성공
                        GoogleSignInAccount acct = result.getSignInAccount();
                        String idToken = acct.getIdToken();
                        // Logs only whether a token arrived, not the token itself.
                        Log.d(TAG, "idToken received: " + (idToken != null));
                        if (mLoginCallback != null) {
                            mLoginCallback.onSuccess(idToken);
                        }
                        // The flag is set after the callback runs. Later onStart calls use it to
                        // reconnect.
                        PreferenceUtil.getInstance().setGoogleLogined(true);
                    } else {
                        // Google 로그인 실패
                        if (mLoginCallback != null) {
                            mLoginCallback.onFailure(new TelsanorException("status: " + status));
                        }
                        // On failure the client is disconnected and the flag cleared, so onStart
                        // will not reconnect and the next login starts fresh.
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.disconnect();
                        }
                        PreferenceUtil.getInstance().setGoogleLogined(false);
                    }
                }
            }
        } else if (requestCode == GOOGLE_CONNECTION_FAILURE_RESOLUTION_REQUEST) {
            // GoogleAPI Connection작업을 resolve하기 위한 액비티비 callback처리
            mResolvingError = false;
            // On RESULT_OK it connects only when the client is neither connecting nor connected.
            // onConnected then opens sign-in if a login is still pending. Any other result code
            // fails the login.
            if (resultCode == Activity.RESULT_OK) {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    googleApiClientConnect();
                }
            } else if (mLoginCallback != null) {
                mLoginCallback.onFailure(new TelsanorException("resultCode: " + resultCode));
            }
        } else if (requestCode == GOOGLE_DIALOG_REQUEST) {
            // The error dialog's button was pressed (cancelling it goes to the cancel listener);
            // nothing connected, so the login fails as on cancel.
            mOnCancelListener.onCancel(null);
        } else {
            // An unrecognised request code is left for the caller.
            ret = false;
        }
        return ret;
    }

    /**
     * connectionCallbacks instance
     * 네트워크 오류 등등으로 인해 연결이 끊기거나 연결을 시작할때의 callback이다.
     */
    private static final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.v(TAG, "ConnectionCallbacks.onConnected() bundle: " + bundle);
            // Runs on every successful connect, including reconnects after a suspension, and
            // launches the sign-in UI only for a pending login().
            if (!mSignInPending) {
                return;
            }
            mSignInPending = false;
            // Getting the sign-in intent needs a connected client, which is why sign-in starts
            // here and not in login.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            Activity activity = (Activity) TelsanorSDKCore.getInstance().getContext();
            // The result goes to this activity, whose onActivityResult has to forward it to this
            // helper.
            activity.startActivityForResult(signInIntent, GOOGLE_SDK_LOGIN_REQUEST_CODE);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.v(TAG, "ConnectionCallbacks.onConnectionSuspended() cause: " + cause);
            // Reconnects after a suspension. mSignInPending is already false by then, so the
            // sign-in screen is not shown again.
            googleApiClientConnect();
        }
    };

    /**
     * onConnectionFailedListener instance
     * 마지막 연결 시도가 실패하였을때  GoogleAPI Connection작업을 resolve하기 위한 activity를 실행한다.
     */
    private static final GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.v(TAG, "onConnectionFailedListener.onConnectionFailed() result: " + result);

            //로그인상태를 초기화
            PreferenceUtil.getInstance().setGoogleLogined(false);

            if (!mResolvingError) {
                if (result.hasResolution()) {
                    try {
                        // The flag is set before starting the resolution, so further failures that
                        // arrive meanwhile are ignored.
                        mResolvingError = true;
                        Activity activity = (Activity) TelsanorSDKCore.getInstance().getContext();
                        result.startResolutionForResult(activity, GOOGLE_CONNECTION_FAILURE_RESOLUTION_REQUEST);
                    } catch (IntentSender.SendIntentException e) {
                        // When the resolution intent cannot be sent, it simply tries to connect
                        // again.
                        googleApiClientConnect();
                    }

                } else {
                    // Uses the current activity rather than the SDK context. The dialog's button
                    // result comes back under GOOGLE_DIALOG_REQUEST, and cancelling it goes to
                    // mOnCancelListener.
                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), GlobalApplication.getCurrentActivity(), GOOGLE_DIALOG_REQUEST, mOnCancelListener).show();
                    mResolvingError = true;
                }
            }
        }
    };

    /***
     * onCancelListener instance
     * 오류 처리를 위해 표시된 대화 상자가 사용자에 의해서 취소되면 mResolvingError를 false로 설정하고
     * 로그인 callback에 실패를 전달한다.
     */
    private static DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.v(TAG, "OnCancelListener.onCancel()");
            mResolvingError = false;

            // onActivityResult also calls this listener with a null dialog, so it must never use
            // its argument.
            if (mLoginCallback != null) {
                mLoginCallback.onFailure(new TelsanorException("onDialogDismissed()"));
            }
        }
    };
}
