/*
 * Core of an Android SDK that a host app drives either directly or through Unity protocol
 * messages. initialize() stores the init param, installs the internal session and payment
 * listeners, and registers the Unity handlers. It then fetches app info from the server when none
 * is cached, and initializeCore() schedules provider SDK setup, payment bridge creation and then
 * either an auto-login with the saved token or a closed session. Session and payment results pass
 * through the internal listeners, which forward to the host's callbacks (read from the init param
 * at each event) and also report to Unity. Static fields such as session, isInitialize and
 * mTelsanorSDKInitParam are shared by every instance, and finalize() undoes the setup.
 */
package com.telsanor.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.telsanor.platform.android.base.AppConfig.Store;
import com.telsanor.platform.android.base.Environment;
import com.telsanor.platform.android.base.util.BaseTools;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.helper.FacebookSDKHelper;
import com.telsanor.platform.android.helper.GoogleSDKHelper;
import com.telsanor.platform.android.helper.NaverSDKHelper;
import com.telsanor.platform.android.helper.TrackingHelper;
import com.telsanor.platform.android.helper.TrackingHelperCohortFilter;
import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.model.App.NMProductInfo;
import com.telsanor.platform.android.model.AppJsonModel;
import com.telsanor.platform.android.model.User;
import com.telsanor.platform.android.model.UserJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.NetworkUtil;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.payment.NMPurchase;
import com.telsanor.platform.android.payment.OnPaymentListener;
import com.telsanor.platform.android.payment.PaymentBridge;
import com.telsanor.platform.android.payment.PaymentInfo;
import com.telsanor.platform.android.unity.UnityProtocol;
import com.telsanor.platform.android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TelsanorSDKCore {
    public static final String VERSION = "1.2.45";
    public static final int RC_SIGN_IN = 0;
    public static final String STORAGE_BASE_URL = "http://ssproxy.ucloudbiz.olleh.com/v1/AUTH_00000000-0000-0000-0000-000000000000/TelsanorSDK/";
    /**
     * Current signed-in session: set by openedSession, cleared by closedSession, and static, so
     * all instances share it. logout and blockGCM treat null as no signed-in user.
     */
    public static Session session;
    public static String TAG = TelsanorSDKCore.class.getName();
    /**
     * Set before the network check in initialize(), and cleared again when that check fails, so
     * a later call may run the setup. Otherwise only finalize() clears it.
     */
    protected static boolean isInitialize = false;
    /**
     * Assigned in initialize() once the isInitialize check passes. getActivity,
     * getSessionCallback, getPaymentListener and setPaymentListener all read through it.
     */
    protected static TelsanorSDKInitParam mTelsanorSDKInitParam = null;
    /**
     * Returned by getInstance(), which throws while it is null; no code in this class assigns it.
     */
    protected static TelsanorSDKCore sInstance;
    /**
     * The activity from the init param, used as the context for HTTP calls, tracking and GCM
     * registration.
     */
    protected Context mContext = null;
    /**
     * Internal session listener, created once by setInSessionCallback and nulled by finalize().
     * auth, logout, openedSession and closedSession report through it.
     */
    protected OnInSessionListener mInSessionCallback = null;
    /**
     * Internal payment listener, created once by setInRequestPaymentCallback. It receives what
     * mSDKOnPaymentListener forwards, as well as the validation failures raised in requestPayment.
     */
    protected OnPaymentListener mInRequestPaymentCallback = null;
    /**
     * Created by initializeCore with new Handler(), so it binds to the looper of the thread that
     * runs initializeCore.
     */
    protected Handler mPostDelayedHandler = null;
    /**
     * Built lazily by paymentBridgeInitialize. While it is null, requestPayment fails at once and
     * the lifecycle forwarding is skipped.
     */
    protected PaymentBridge mPaymentBridge = null;
    /**
     * Kept in a field so that its own failure branch can pass the same callback to the retry
     * dialog.
     */
    private ITelsanorResponse getAppCallback = null;
    protected String accessToken = null;
    protected String refreshToken = null;

    /**
     * Handles the reply to auth(). Each outcome is reported under the function name "autoLogin",
     * so Unity can tell an auto-login result from other session events.
     */
    protected ITelsanorResponse authCallback = new ITelsanorResponse() {

        @Override
        public void onSuccess(JSONObject response) {
            UserJsonModel userJsonModel = UserJsonModel.fromJson(response.toString());

            if (!userJsonModel.isSuccess()) {
                String errorMsg = userJsonModel.getMessage();
                // Only the exact server text "Invalid token" is swapped for a user-facing expiry
                // message; any other message passes through unchanged.
                if ("Invalid token".equals(userJsonModel.getMessage())) {
                    errorMsg = "로그인 연결이 만료되었습니다.";
                    userJsonModel.setMessage(errorMsg);
                }

                mInSessionCallback.onFailure(new TelsanorException(userJsonModel.getMessage()), "autoLogin");
                return;
            } else {
                // A successful reply that still carries no user is turned into a failure, so
                // openedSession never receives null.
                User user = userJsonModel.getResultData();

                if (null == user) {
                    mInSessionCallback.onFailure(new TelsanorException("Don't recevie user info from sdk server."), "autoLogin");
                    return;
                }

                PreferenceUtil prefUtil = PreferenceUtil.getInstance();
                // Credentials are saved before the session opens, so the next initializeCore finds
                // the token and logs in automatically.
                prefUtil.setUserInfo(user.getUserId(), user.getUserToken(), user.getSecretKey());

                openedSession(user, "autoLogin");

                // Registration runs after the session has opened, and registrationGCM does nothing
                // when no sender id was stored.
                registrationGCM(user);
            }
        }

        @Override
        public void onFailure(String message) {

            // A transport-level failure gets the same expiry-message mapping as a failed server
            // reply.
            if ("Invalid token".equals(message)) {
                message = "로그인 연결이 만료되었습니다.";
            }

            mInSessionCallback.onFailure(new TelsanorException(message), "autoLogin");

        }
    };
    /**
     * Set by logout before any checks, so the asynchronous server reply can close the session
     * under the caller's function name. A second logout before that reply overwrites it.
     */
    private String mLogoutFunction = null;
    /**
     * SDK-level product id from the most recent requestPayment. The success path reads it both to
     * tag the purchase and to track it.
     */
    private String mRequestNextmovePID = null;
    /**
     * Passed to the PaymentBridge. On success it tags the purchase and records tracking, then
     * forwards to mInRequestPaymentCallback; failure and cancel are forwarded unchanged.
     */
    OnPaymentListener mSDKOnPaymentListener = new OnPaymentListener() {

        @Override
        public void onSuccess(String extraData, NMPurchase nmPurchase) {
            Log.v(TelsanorSDKCore.TAG, "mSDKOnPaymentListener.onSuccess() message: " + extraData + ", nmPurchase: " + nmPurchase.getJsonString());

            // Stored under REQUEST_PRODUCT_CODE so that setTrackingPurchase can read the product
            // id back out of the purchase.
            nmPurchase.put("REQUEST_PRODUCT_CODE", mRequestNextmovePID);

            // Tracking is recorded before the host and Unity are told of the success.
            setTrackingPurchase(mRequestNextmovePID, nmPurchase);

            mInRequestPaymentCallback.onSuccess(extraData, nmPurchase);
        }

        @Override
        public void onFail(String message) {
            Log.v(TelsanorSDKCore.TAG, "mSDKOnPaymentListener.onFail() message: " + message);

            mInRequestPaymentCallback.onFail(message);
        }

        @Override
        public void onUserCanceled() {
            Log.v(TelsanorSDKCore.TAG, "mSDKOnPaymentListener.onUserCanceled()");

            mInRequestPaymentCallback.onUserCanceled();
        }
    };

    public Handler getPostDelayedHandler() {
        return mPostDelayedHandler;
    }

    public PaymentBridge getPaymentBridge() {
        return mPaymentBridge;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public TelsanorSDKInitParam getTelsanorSDKInitParam() {
        return mTelsanorSDKInitParam;
    }

    // 초기화 함수.
    public void initialize(TelsanorSDKInitParam telsanorSDKInitParam) {
        // The activity check throws, but missing callbacks only log a warning. Because the
        // isInitialize check comes after these, even a repeated call still validates its argument.
        Log.v(TAG, "initialize()");

        if (telsanorSDKInitParam.mActivity == null) {
            throw new NullPointerException("telsanorSDKInitParam.mContext is null!!");
        }

        if (telsanorSDKInitParam.mSessionCallback == null) {
            Log.w(TAG, "initialize() telsanorSDKInitParam.mSessionCallback == null");
        }

        if (telsanorSDKInitParam.mOnPaymentListener == null) {
            Log.w(TAG, "initialize() telsanorSDKInitParam.mOnPaymentListener == null");
        }

        if (isInitialize) {
            Log.w(TAG, "SDK가 이미 초기화되었습니다.");
            return;
        }

        // Set before the asynchronous work starts, so a second call made while the app info
        // request is still pending returns early.
        isInitialize = true;

        // Telsanor SDK
        mTelsanorSDKInitParam = telsanorSDKInitParam;
        mContext = mTelsanorSDKInitParam.mActivity;

        // Both internal listeners must exist before any network reply can call into them.
        setInSessionCallback();
        setInRequestPaymentCallback();

        // Environment and option values are read from the activity before the network check, so
        // they are set even when the rest of the setup is skipped.
        Environment.getInstance().setVariable(getActivity());

        // from meta-data tag
        TelsanorSDKOption.getInstance().setVariableFromMeta(getActivity());

        // Check Network
        if (NetworkUtil.okNetwork(telsanorSDKInitParam.mActivity) == true) {

            // The protocol table is reset first, and then this class's handlers are added.
            UnityProtocol.initProtocols();

            addUnityProtocols();

            GlobalApplication.setCurrentActivity(getActivity());

            // Set Store info
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
            // The store chosen by Environment is saved to preferences.
            preferenceUtil.setStore(Environment.getInstance().getStore());

            // SDK 시작 트래킹
            TrackingHelper.startApplication(getActivity());

            // Fabric 초기화
            fabricInitialize(getActivity());

            // 앱 정보 받아오기
            App app = AppManager.getInstance().getApp();
            // When AppManager already holds app info, the server round trip is skipped and
            // initializeCore runs at once.
            if (null == app) {

                getAppCallback = new ITelsanorResponse() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.v(TAG, "getAppCallback.onSuccess()");

                        // Progress is stopped at the start of both branches of this callback.
                        AppManager.getInstance().stopProgress();

                        AppJsonModel appJsonModel = AppJsonModel.fromJson(response.toString());

                        // An unsuccessful reply is only logged, and initializeCore is not reached.
                        if (!appJsonModel.isSuccess()) {
                            Log.v(TAG, appJsonModel.getMessage());
                            return;
                        } else {
                            App app = appJsonModel.getResultData();
                            // The result is stored in AppManager even when it is null;
                            // initializeCore runs only in the non-null branch.
                            AppManager.getInstance().setApp(app);
                            if (null == app) {
                                Log.v(TAG, "앱 정보를 가져오지 못했습니다.");
                            } else {
                                // 앱 알리아스
                                PreferenceUtil.getInstance().setAppInfo(app.getAlias(), app.getGoogleProjNumber());

                                // Uninstall tracking is enabled only after app info has arrived.
                                TrackingHelper.appsFlyerEnableUninstallTracking();

                                initializeCore();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.v(TAG, "getAppCallback.onFailure()");

                        AppManager.getInstance().stopProgress();
                        // The retry dialog receives this same callback, so a retry that succeeds
                        // continues through onSuccess above.
                        AppManager.getInstance().showRetryDialog(getActivity(), message, getAppCallback);
                    }
                };
                AppManager.getInstance().getAppFromServer(getActivity(), GlobalApplication.getApiKey(), getAppCallback);
            } else {
                initializeCore();
            }
        } else {
            // Setup was skipped, so a later initialize may run it.
            isInitialize = false;
        }
    }

    /**
     * Stops quietly when AppManager rejects the client version. Otherwise it schedules the
     * provider and payment setup and the session decision 100 ms later, on mPostDelayedHandler.
     */
    private void initializeCore() {

        if (AppManager.getInstance().okClientVersion(getActivity()) == false) {
            return;
        }

        mPostDelayedHandler = new Handler();
        mPostDelayedHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The provider SDKs are set up before the payment bridge and before the session
                // decision, which may call their logout.
                GoogleSDKHelper.init();
                FacebookSDKHelper.init();
                NaverSDKHelper.init();

                paymentBridgeInitialize();

                // 세션 설정.
                App app = AppManager.getInstance().getApp();
                // The policy check applies only when the publish time is positive. For example,
                // with a publish time of 2000 and a stored agree time of 1500, the saved user is
                // removed and the session closed; with a publish time of 0 the check is skipped.
                if (0 < app.getPolicyPublishTime() && app.getPolicyPublishTime() > PreferenceUtil.getInstance().getPolicyAgreeTime()) {
                    Log.i(TAG, "약관이 개정되었습니다. 약관 동의 후, 다시 로그인을 해주세요.");

                    PreferenceUtil.getInstance().removeUser();

                    closedSession();
                    return;
                } else if (TextUtils.isEmpty(PreferenceUtil.getInstance().getUserToken()) == false) {
                    // Auto-login with the saved token; the outcome arrives in authCallback.
                    auth(PreferenceUtil.getInstance().getUserToken());
                } else {
                    // With no saved token, the host sees a closed session under the default
                    // function name.
                    closedSession();
                }
            }
        }, 100);
    }

    /**
     * Unlike onResume and onPause, this does not check isInitialize; GoogleSDKHelper.onStart runs
     * even before setup.
     */
    public void onStart() {
        Log.v(TAG, "onStart()");

        GoogleSDKHelper.onStart();

        if (mPaymentBridge != null) {
            mPaymentBridge.onStart();
        }
    }

    public void onResume() {
        Log.v(TAG, "onResume()");

        // Tracking sessions start only after initialize() has set the flag.
        if (isInitialize == false) {
            Log.w(TAG, "SDK가 초기화되지 않았습니다.");
            return;
        }

        // Tracking
        TrackingHelper.startSession(mContext);

        // PaymentBridge
        if (mPaymentBridge != null) {
            mPaymentBridge.onResume();
        }
    }

    public void onPause() {
        Log.v(TAG, "onPause()");

        // Mirrors onResume: tracking ends and the bridge pauses only while initialized.
        if (isInitialize == false) {
            Log.w(TAG, "SDK가 초기화되지 않았습니다.");
            return;
        }

        // Tracking
        TrackingHelper.endSession(mContext);

        // PaymentBridge
        if (mPaymentBridge != null) {
            mPaymentBridge.onPause();
        }
    }

    /**
     * No isInitialize check here, as in onStart.
     */
    public void onStop() {
        GoogleSDKHelper.onStop();

        if (mPaymentBridge != null) {
            mPaymentBridge.onStop();
        }
    }

    /**
     * Public override of Object.finalize, so the garbage collector may also call it. It releases
     * the bridge and the shared singletons and clears isInitialize so initialize() can run again.
     * mTelsanorSDKInitParam and session are left as they are.
     */
    @Override
    public void finalize() {
        Log.v(TAG, "finalize()");

        // Without a prior initialize, or after an earlier finalize(), this only logs a warning.
        if (isInitialize == false) {
            Log.w(TAG, "SDK가 초기화되지 않았습니다.");
            return;
        }

        if (mPaymentBridge != null) {
            mPaymentBridge.onDestroy();
            mPaymentBridge = null;
        }

        if (mPostDelayedHandler != null) {
            mPostDelayedHandler = null;
        }

        if (mInSessionCallback != null) {
            mInSessionCallback = null;
        }

        if (mInRequestPaymentCallback != null) {
            mInRequestPaymentCallback = null;
        }

        // The flag is cleared before the shared singletons are released, so lifecycle calls made
        // from here on take their not-initialized branch.
        isInitialize = false;

        // Remove
        UnityProtocol.releaseProtocols();

        AppManager.getInstance().release();
        Environment.getInstance().release();

        TelsanorSDKOption.getInstance().release();

        // Control
        NetworkUtil.destroy();
        TelsanorHttpClient.getInstance().release();
    }

    /**
     * Returns the bridge's answer, or false while no bridge exists, meaning the result was not
     * handled here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPaymentBridge != null) {
            return mPaymentBridge.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    /**
     * Permission results are forwarded only once the bridge exists.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v(TAG, "onRequestPermissionsResult()");

        if (mPaymentBridge != null) {
            mPaymentBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns false while no bridge exists, so the host handles the back press itself.
     */
    public boolean onBackPressed() {
        Log.v(TAG, "onBackPressed()");

        if (mPaymentBridge != null) {
            return mPaymentBridge.onBackPressed();
        }

        return false;
    }

    /**
     * Sends a GET request with the API key and the token; authCallback handles the reply and opens
     * or fails the session.
     */
    protected void auth(String token) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestParams.GetUser.apiKey, GlobalApplication.getApiKey());
        params.put(RequestParams.GetUser.token, token);

        TelsanorHttpClient.getInstance().get(mContext, Urls.API_GET_USER_URL, params, authCallback);
    }

    /**
     * The sender id comes from preferences, which getAppCallback fills via setAppInfo. When it is
     * empty nothing is sent, and any exception from registration is logged and swallowed.
     */
    protected void registrationGCM(User user) {
        String senderId = PreferenceUtil.getInstance().getGoogleProjNum();
        if (TextUtils.isEmpty(senderId) == false) {
            Gcm gcm = new Gcm(mContext);
            try {
                gcm.registration(senderId, user);
            } catch (Exception e) {
                Log.e(TAG, "GCM 등록에 실패하였습니다.");
                e.printStackTrace();
            }
        }
    }

    // GCM 수신 여부를 서버에 전달. Returns false when refused: not initialized or no session.
    public boolean blockGCM(boolean isBlock) {
        if (isInitialize == false) {
            Log.w(TAG, "SDK가 초기화되지 않았습니다.");
            return false;
        }

        if (session == null) {
            return false;
        }

        // The block flag is sent as "Y" or "N".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api_key", GlobalApplication.getApiKey());
        params.put("user_id", session.getUser().getUserId());
        params.put("block", isBlock ? "Y" : "N");

        // The server reply is only logged, and the method returns true as soon as the request has
        // been sent.
        TelsanorHttpClient.getInstance().get(mContext, Urls.API_BLOCK_PUSH_URL, params, new ITelsanorResponse() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "성공");
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "실패");
            }
        });
        return true;
    }

    /**
     * A session with no matching provider still gets a server logout. Guests are refused with a
     * toast. A refusal, with no session too, is answered as a failure.
     */
    public void logout(String function) {
        Log.v(TAG, "logout()");

        // Recorded even when the call is refused below.
        mLogoutFunction = function;

        if (isInitialize == false) {
            Log.w(TAG, "SDK가 초기화되지 않았습니다.");
            // Before initialization only Unity is told of the failure; mInSessionCallback is not
            // used.
            UnityProtocol.toUnityFailure();
            return;
        }

        if (null != session) {
            String authType = session.getUser().getAuthType();
            // The provider SDK logout runs first; the server logout below follows for every
            // non-guest session.
            if ("naver".equals(authType)) {
                NaverSDKHelper.logout();
            } else if ("facebook".equals(authType)) {
                FacebookSDKHelper.logout();
            } else if ("google".equals(authType)) {
                GoogleSDKHelper.logout();
            } else if ("guest".equals(authType)) {
                GlobalApplication.showToast("게스트 계정은 로그아웃 할 수 없습니다.");
                mInSessionCallback.onFailure(new TelsanorException("게스트 계정은 로그아웃 할 수 없습니다."), null);
                return;
            }
        } else {
            mInSessionCallback.onFailure(new TelsanorException("No session"), null);
            return;
        }

        // 넥스트무브 서버로 알림
        HashMap<String, String> params = new HashMap<String, String>();
        // The session user's token identifies the user to the server.
        params.put(RequestParams.token, session.getUser().getUserToken());
        TelsanorHttpClient.getInstance().post(mContext, Urls.LOGOUT_URL, params, new ITelsanorResponse() {

            @Override
            public void onSuccess(JSONObject response) {
                // The stored user is removed only after the server confirms; on failure the
                // session stays open and a failure is reported.
                PreferenceUtil.getInstance().removeUser();

                closedSession(mLogoutFunction);
            }

            @Override
            public void onFailure(String message) {
                mInSessionCallback.onFailure(new TelsanorException(message), null);
            }
        });
    }

    /**
     * Uses "helpUILogout" as the function name, so Unity can tell this logout apart from the
     * default one.
     */
    public void helpUILogout() {
        logout("helpUILogout");
    }

    public void logout() {
        logout(null);
    }

    protected void openedSession(User user) {
        openedSession(user, null);
    }

    /**
     * Replaces any previous session, then notifies the internal listener, which reports to the
     * host and to Unity.
     */
    protected void openedSession(User user, String function) {
        Log.v(TAG, "openedSession() user: [" + user + "], function: [" + function + "]");

        session = new Session(user);

        mInSessionCallback.onSessionOpened(session, function);
    }

    protected void closedSession() {
        closedSession(null);
    }

    /**
     * The listener runs before session is set to null, so handlers can still read the old session
     * from the static field.
     */
    protected void closedSession(String function) {
        Log.v(TAG, "closedSession() function: [" + function + "]");

        mInSessionCallback.onSessionClosed(function);
        session = null;

        // Subclass hook, called after every close.
        afterCloseSession();
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void afterCloseSession() {
    }

    /**
     * Answers a failure until paymentBridgeInitialize has run. The id is recorded before
     * validation, so tracking uses the latest requested id.
     */
    public void requestPayment(String nextmovePID) {
        Log.v(TAG, "requestPayment() nextmovePID: [" + nextmovePID + "]");

        if (mPaymentBridge == null) {
            UnityProtocol.toUnityFailure();
            return;
        }

        // Recorded only once a bridge exists; a call refused at the bridge check leaves the
        // previous id in place.
        mRequestNextmovePID = nextmovePID;

        // 등록된 Listener가 있는지, 초기화가 된 있는지...
        if (mTelsanorSDKInitParam == null || null == Environment.getInstance().getStore()) {
            // Validation failures go through mInRequestPaymentCallback, so the host and Unity both
            // receive them.
            mInRequestPaymentCallback.onFail("isValidmMainOnPaymentListener is false");
            return;
        }

        Store store = Environment.getInstance().getStore();

        // Get product map from AppData
        App app = AppManager.getInstance().getApp();
        HashMap<String, NMProductInfo> productInfoMap = app.getProductsMap();
        if (null == productInfoMap) {
            mInRequestPaymentCallback.onFail("products is null");
            return;
        }

        // The key is the SDK-level product id, not a store id.
        NMProductInfo productInfo = productInfoMap.get(nextmovePID);
        if (null == productInfo) {
            mInRequestPaymentCallback.onFail("productInfo is null");
            return;
        }

        // A store outside the four handled below leaves storePID null, and that null is passed on
        // to the bridge.
        String storePID = null;
        if (store == Store.GOOGLE) {
            storePID = productInfo.getGooglePID();
        } else if (store == Store.ONESTORE) {
            storePID = productInfo.getOnestorePID();
        } else if (store == Store.CULTURE) {
            storePID = productInfo.getCultureLandPID();
        } else if (store == Store.SAMSUNG) {
            storePID = productInfo.getSamsungPID();
        }

        // The bridge receives both ids: the SDK id, which it passes back through
        // mSDKOnPaymentListener, and the store id used for the purchase.
        mPaymentBridge.requestPayment(nextmovePID, storePID);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Synchronized on the class; it throws instead of creating an instance.
     */
    public static synchronized TelsanorSDKCore getInstance() {
        if (sInstance == null) {
            throw new NullPointerException("TelsanorSDK.sInstance == null");
        }
        return sInstance;
    }

    /**
     * Collects order id and price from store-specific purchase keys for TrackingHelper.purchase.
     * For example, a GOOGLE purchase with orderId "A1" and google_price "1100" is tracked as order
     * "A1", price 1100.0 KRW, quantity 1.
     */
    private void setTrackingPurchase(String productName, NMPurchase purchase) {
        Log.v(TAG, "setTrackingPurchase() productName: " + productName + ", purchase: " + purchase);

        String orderID = null;
        String productID = null;
        String price = null;

        // The product id is filled only when the purchase has no PREV_PRODUCT_CODE; otherwise it
        // stays null.
        String prevProductCode = (String) purchase.get("PREV_PRODUCT_CODE");
        if (prevProductCode == null) {
            productID = (String) purchase.get("REQUEST_PRODUCT_CODE");
        }

        Store store = Environment.getInstance().getStore();
        if (store == Store.GOOGLE) {
            orderID = (String) purchase.get("orderId");
            price = (String) purchase.get("google_price");
        } else if (store == Store.ONESTORE) {
            orderID = (String) purchase.get("txid");
            price = (String) purchase.get("onestore_price");
        } else if (store == Store.CULTURE) {
            orderID = (String) purchase.get("controlCode");
            price = (String) purchase.get("culture_price");
        } else if (store == Store.SAMSUNG) {
            orderID = (String) purchase.get("mPurchaseId");
            String jsonString = (String) purchase.get("mJsonString");
            // The price defaults to "0"; optString replaces it with an empty string when
            // mItemPrice is absent, and a JSON parse error keeps "0".
            price = "0";
            try {
                JSONObject joPurchase = new JSONObject(jsonString);
                price = joPurchase.optString("mItemPrice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v(TAG, "price: " + price);
        }

        // The price string is converted with Float.valueOf, and the currency is fixed as KRW.
        TrackingHelper.purchase(mContext, orderID, productID, productName, Float.valueOf(price), "KRW", 1, "");
    }

    /**
     * Runs only while no bridge exists, so repeated calls keep the first bridge. It builds the
     * list of store product ids from the app's product map.
     */
    protected void paymentBridgeInitialize() {
        Log.v(TAG, "paymentBridgeInitialize()");

        if (mPaymentBridge == null) {
            mPaymentBridge = new PaymentBridge();

            Store store = Environment.getInstance().getStore();

            // Extract product list from AppData.
            App app = AppManager.getInstance().getApp();
            HashMap<String, NMProductInfo> productsMap = app.getProductsMap();

            ArrayList<String> arrPIDs = new ArrayList<String>();
            if (null != productsMap) {
                Iterator<Map.Entry<String, NMProductInfo>> productIt = productsMap.entrySet().iterator();

                while (productIt.hasNext()) {
                    Map.Entry<String, NMProductInfo> productPairs = productIt.next();
                    NMProductInfo pInfo = productPairs.getValue();

                    Log.v(TAG, "product nextmovePID: " + productPairs.getKey() + ", googlePID: " + pInfo.getGooglePID() + ", onestorePID: " + pInfo.getOnestorePID());

                    // One id is added per product, matching the current store, in the map's
                    // iteration order.
                    if (store == Store.GOOGLE) {
                        arrPIDs.add(pInfo.getGooglePID());
                    } else if (store == Store.ONESTORE) {
                        arrPIDs.add(pInfo.getOnestorePID());
                    } else if (store == Store.CULTURE) {
                        arrPIDs.add(pInfo.getCultureLandPID());
                    } else if (store == Store.SAMSUNG) {
                        arrPIDs.add(pInfo.getSamsungPID());
                    }
                }
            }

            // The payment info combines the app's store keys and codes with the collected ids.
            PaymentInfo paymentInfo = new PaymentInfo(app.getGooglePublicKey(), app.getOnestoreAppID(), app.getCultureLandAppCode(), arrPIDs);

            // The bridge reports its results through mSDKOnPaymentListener, which adds tracking
            // before forwarding.
            mPaymentBridge.initialize(getActivity(), paymentInfo, mSDKOnPaymentListener);
        }
    }

    /**
     * Only FACEBOOK is handled; any other platform is logged and ignored.
     */
    public void shareLinkURL(Uri linkUri, TelsanorPlatform platform) {
        switch (platform) {
            case FACEBOOK:
                FacebookSDKHelper.shareLinkURL(getActivity(), linkUri);
                break;

            default:
                Log.w(TAG, "지원하지 않는 플랫폼입니다.");
                break;
        }
    }

    /**
     * As with shareLinkURL, only FACEBOOK is supported.
     */
    public void shareImage(Bitmap bitmap, TelsanorPlatform platform) {
        switch (platform) {
            case FACEBOOK:
                FacebookSDKHelper.shareImage(getActivity(), bitmap);
                break;

            default:
                Log.w(TAG, "지원하지 않는 플랫폼입니다.");
                break;
        }
    }

    /**
     * Read at each event, so setPaymentListener changes apply to the next event.
     * mTelsanorSDKInitParam must already be set.
     */
    protected SessionCallback getSessionCallback() {
        return mTelsanorSDKInitParam.mSessionCallback;
    }

    protected OnPaymentListener getPaymentListener() {
        // Reads through the init param, like getSessionCallback.
        return mTelsanorSDKInitParam.mOnPaymentListener;
    }

    protected void setPaymentListener(OnPaymentListener listener) {
        // Replaces the host listener inside the shared init param, so every instance sees the
        // change.
        mTelsanorSDKInitParam.mOnPaymentListener = listener;
    }

    /**
     * 트래킹 관련 Interface
     */

    public void trackingStartSession(Context context) {
        TrackingHelper.startSession(context);
    }

    public void trackingEndSession(Context context) {
        TrackingHelper.endSession(context);
    }

    public void newFunnel(String action) {
        TrackingHelper.newUserFunnel(action);
    }

    public void retention(String action) {
        TrackingHelper.activity(action);
    }

    public void purchase(String orderId, String productId, String name, float price, String currency, int quantity, String category) {
        // Tracks with mContext as the context, not with the context a caller might pass.
        TrackingHelper.purchase(mContext, orderId, productId, name, price, currency, quantity, category);
    }

    /**
     * Maps 1, 2 and 3 to the matching cohort filters. For example, a filter of 2 selects FILTER_2,
     * while 0 or 4 logs a warning and returns without setting a cohort.
     */
    public void setCohort(int filter, String cohort) {
        TrackingHelperCohortFilter trackingFilter;
        switch (filter) {
            case 1:
                trackingFilter = TrackingHelperCohortFilter.FILTER_1;
                break;
            case 2:
                trackingFilter = TrackingHelperCohortFilter.FILTER_2;
                break;
            case 3:
                trackingFilter = TrackingHelperCohortFilter.FILTER_3;
                break;

            default:
                Log.w(TAG, "코호트 필터는 1~3 까지 가능합니다.");
                return;
        }

        TrackingHelper.setCohort(trackingFilter, cohort);
    }

    /**
     * 유니티 프로토콜
     */

    private void addUnityProtocols() {

        // Handlers expect a JSON message whose values sit under "params". The logout handler
        // ignores its payload and uses the default function name.
        UnityProtocol.addProtocol("logout", new UnityProtocol.IProtocol() {

            @Override
            public void fromUnity(String jsonString) {
                logout();
            }
        });

        UnityProtocol.addProtocol("requestPayment", new UnityProtocol.IProtocol() {

            @Override
            public void fromUnity(String jsonString) {
                try {
                    // For example, {"params":{"productID":"p1"}} leads to requestPayment("p1"); a
                    // missing key throws JSONException and Unity gets a failure.
                    JSONObject joString = new JSONObject(jsonString);

                    JSONObject joParams = joString.getJSONObject("params");

                    String productID = joParams.getString("productID");

                    requestPayment(productID);
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityProtocol.toUnityFailure();
                }
            }
        });

        UnityProtocol.addProtocol("blockRemoteNotification", new UnityProtocol.IProtocol() {

            @Override
            public void fromUnity(String jsonString) {
                try {
                    JSONObject joString = new JSONObject(jsonString);

                    JSONObject joParams = joString.getJSONObject("params");

                    // getBoolean accepts a JSON boolean or the strings "true" and "false";
                    // anything else throws and produces a Unity failure.
                    boolean isBlock = joParams.getBoolean("isBlock");

                    // Replies success as soon as the request is sent, not when the server answers;
                    // with no session the request is refused as a failure.
                    UnityProtocol.toUnitySet(blockGCM(isBlock) ? "success" : "failure", "blockRemoteNotification", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityProtocol.toUnityFailure();
                }
            }
        });

        UnityProtocol.addProtocol("newFunnel", new UnityProtocol.IProtocol() {

            @Override
            public void fromUnity(String jsonString) {
                try {
                    JSONObject joString = new JSONObject(jsonString);

                    JSONObject joParams = joString.getJSONObject("params");

                    String action = joParams.getString("action");

                    // Success is sent right after the tracking call returns.
                    newFunnel(action);

                    UnityProtocol.toUnitySet("success", "newFunnel", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityProtocol.toUnityFailure();
                }
            }
        });

        UnityProtocol.addProtocol("retention", new UnityProtocol.IProtocol() {

            @Override
            public void fromUnity(String jsonString) {
                try {
                    JSONObject joString = new JSONObject(jsonString);

                    JSONObject joParams = joString.getJSONObject("params");

                    String action = joParams.getString("action");

                    // Same pattern as newFunnel, using TrackingHelper.activity.
                    retention(action);

                    UnityProtocol.toUnitySet("success", "retention", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityProtocol.toUnityFailure();
                }
            }
        });
    }

    /**
     * Created only when none exists. Each event forwards to the host callback, if one is present,
     * and then to Unity, where a null function name is replaced by a default event name.
     */
    protected void setInSessionCallback() {
        if (mInSessionCallback == null) {
            mInSessionCallback = new OnInSessionListener() {

                @Override
                public void onSessionOpened(Session session, String function) {
                    Log.v(TAG, "mInSessionCallback.onSessionOpened() session: [" + session + "], function: [" + function + "]");

                    SessionCallback sessionCallback = getSessionCallback();
                    if (sessionCallback != null) {
                        sessionCallback.onSessionOpened(session);
                    }

                    try {
                        JSONObject joParams = new JSONObject();
                        // The user's JSON is sent to Unity under the key "user".
                        joParams.put("user", session.getUser().getJsonObject());

                        UnityProtocol.toUnitySet("success", function == null ? "sessionCallback.onSessionOpened" : function, joParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSessionClosed(String function) {
                    Log.v(TAG, "mInSessionCallback.onSessionClosed() function: [" + function + "]");

                    SessionCallback sessionCallback = getSessionCallback();
                    if (sessionCallback != null) {
                        sessionCallback.onSessionClosed();
                    }

                    UnityProtocol.toUnitySet("success", function == null ? "sessionCallback.onSessionClosed" : function, null);
                }

                @Override
                public void onFailure(TelsanorException exception, String function) {
                    Log.v(TAG, "mInSessionCallback.onFailure() exception: [" + exception + "], function: [" + function + "]");

                    SessionCallback sessionCallback = getSessionCallback();
                    if (sessionCallback != null) {
                        sessionCallback.onFailure(exception);
                    }

                    try {
                        JSONObject joParams = new JSONObject();
                        // Any exception is caught here, so a failure to report to Unity never
                        // reaches the caller of onFailure.
                        joParams.put("exception", exception.getLocalizedMessage());

                        UnityProtocol.toUnitySet("failure", function == null ? "sessionCallback.onFailure" : function, joParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    /**
     * Created only when none exists. Each event forwards to the current host listener and then
     * reports to Unity under a fixed event name.
     */
    protected void setInRequestPaymentCallback() {
        if (mInRequestPaymentCallback == null) {
            mInRequestPaymentCallback = new OnPaymentListener() {

                @Override
                public void onSuccess(String extraData, NMPurchase nmPurchase) {
                    Log.v(TelsanorSDKCore.TAG, "mRequestPaymentCallback.onSuccess() message: [" + extraData + "], nmPurchase: [" + nmPurchase + "]");

                    OnPaymentListener onPaymentListener = getPaymentListener();
                    if (onPaymentListener != null) {
                        onPaymentListener.onSuccess(extraData, nmPurchase);
                    }

                    try {
                        JSONObject joParams = new JSONObject();
                        // The transaction id is read from the bridge at the moment of success.
                        joParams.put("transactionId", mPaymentBridge.getTransactionID());

                        UnityProtocol.toUnitySet("success", "mRequestPaymentCallback.onSuccess", joParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String message) {
                    Log.v(TelsanorSDKCore.TAG, "mRequestPaymentCallback.onFail() message: [" + message + "]");

                    OnPaymentListener onPaymentListener = getPaymentListener();
                    if (onPaymentListener != null) {
                        onPaymentListener.onFail(message);
                    }

                    try {
                        JSONObject joParams = new JSONObject();
                        joParams.put("message", message);

                        UnityProtocol.toUnitySet("failure", "mRequestPaymentCallback.onFail", joParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUserCanceled() {
                    Log.v(TelsanorSDKCore.TAG, "mRequestPaymentCallback.onUserCanceled()");

                    OnPaymentListener onPaymentListener = getPaymentListener();
                    if (onPaymentListener != null) {
                        onPaymentListener.onUserCanceled();
                    }

                    // A user cancel is reported to Unity as a failure.
                    UnityProtocol.toUnitySet("failure", "mRequestPaymentCallback.onUserCanceled", null);
                }
            };
        }
    }

    /**
     * Fabric 관련 Interface
     */

    public void fabricInitialize(Context context) {
        // Fabric 초기화
        String className = "com.telsanor.platform.android.helper.FabricSDKHelper";
        // Found by reflection, so the helper class is optional: when the class or method cannot be
        // found, nothing happens.
        String methodName = "initialize";
        Method method = BaseTools.getMethodQuietly(className, methodName, Context.class);
        if (null != method) {
            // The null receiver means a static method is invoked.
            BaseTools.invokeMethodQuietly(null, method, context);
        }
    }

    public void fabricSetUserIdentifier(String identifier) {
        // 사용자 식별자 설정
        String className = "com.telsanor.platform.android.helper.FabricSDKHelper";
        String methodName = "setUserIdentifier";
        // Same reflective pattern as fabricInitialize, with a String parameter.
        Method method = BaseTools.getMethodQuietly(className, methodName, String.class);
        if (null != method) {
            BaseTools.invokeMethodQuietly(null, method, identifier);
        }
    }

    public void fabricSetUserEmail(String email) {
        // 사용자 이메일 설정
        String className = "com.telsanor.platform.android.helper.FabricSDKHelper";
        String methodName = "setUserEmail";
        // The helper's setUserEmail is located by reflection and skipped when absent.
        Method method = BaseTools.getMethodQuietly(className, methodName, String.class);
        if (null != method) {
            BaseTools.invokeMethodQuietly(null, method, email);
        }
    }

    public void fabricSetUserName(String name) {
        // 사용자 이름 설정
        String className = "com.telsanor.platform.android.helper.FabricSDKHelper";
        String methodName = "setUserName";
        // The helper's setUserName is located by reflection and skipped when absent.
        Method method = BaseTools.getMethodQuietly(className, methodName, String.class);
        if (null != method) {
            BaseTools.invokeMethodQuietly(null, method, name);
        }
    }

    public Activity getActivity() {
        // Null until initialize() has stored the init param.
        return mTelsanorSDKInitParam != null ? mTelsanorSDKInitParam.mActivity : null;
    }

    public interface UnregisterCallback {
        public void onSuccess();

        public void onFailure(TelsanorException exception);
    }
}
