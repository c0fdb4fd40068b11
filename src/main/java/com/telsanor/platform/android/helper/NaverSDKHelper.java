/*
 * Configures and drives Naver OAuth login and the Naver cafe SDK from three manifest metadata
 * values held in static fields. init loads and checks the keys. It then starts OAuth when the
 * Naver login bit is set and the cafe SDK when that option is on. login reports the access token
 * or an error text to an SDKCallback. startCafe and startMenuID open cafe screens. login checks
 * the keys but never loads them, so init must run first.
 */
package com.telsanor.platform.android.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.TextUtils;

import com.naver.glink.android.sdk.Glink;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.TelsanorSDKOption;
import com.telsanor.platform.android.base.AppConfig;
import com.telsanor.platform.android.base.Environment;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.Tools;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class NaverSDKHelper {

    private static final String TAG = NaverSDKHelper.class.getName();

    /**
     * The three key fields are null until setKeys runs from init.
     */
    private static String mNaverOauthClientId = null;
    private static String mNaverOauthClientSecret = null;
    private static Integer mNaverCafeID = null;
    /**
     * Passed to OAuthLogin.init as the client name.
     */
    private static final String OAUTH_CLIENT_NAME = "네이버 아이디로 로그인";

    private static void setKeys() {
        Log.v(TAG, "setKeys()");
        Context context = GlobalApplication.getGlobalApplicationContext();

        // The cafe ID is read as an Integer; if it is absent it stays null and okKeys reports
        // missing keys.
        mNaverCafeID = Tools.getMetadata(context, "naver_cafe_id", Integer.class);
        mNaverOauthClientId = Tools.getMetadata(context, "naver_client_id");
        mNaverOauthClientSecret = Tools.getMetadata(context, "naver_client_secret");
        Log.v(TAG, "init() mNaverCafeID: [" + mNaverCafeID + "], mNaverOauthClientId: [" + mNaverOauthClientId + "], mNaverOauthClientSecret: [" + maskSecret(mNaverOauthClientSecret) + "]");
    }

    private static boolean okKeys() {
        Log.v(TAG, "okKeys()");
        boolean ok = true;
        // All three keys are required even when only one SDK is enabled. For example, Naver login
        // with no cafe ID skips both the OAuth and the cafe setup.
        if (mNaverCafeID == null || TextUtils.isEmpty(mNaverOauthClientId) || TextUtils.isEmpty(mNaverOauthClientSecret)) {
            ok = false;
            showToast("서버에 네이버 OAuth 정보를 등록해주세요.\n mNaverCafeID: [" + mNaverCafeID + "], mNaverOauthClientId: [" + mNaverOauthClientId + "], mNaverOauthClientSecret: [" + maskSecret(mNaverOauthClientSecret) + "]");
        }
        return ok;
    }

    /**
     * Hides the secret value, telling only whether it is set.
     */
    private static String maskSecret(String secret) {
        // Null or empty input is returned unchanged, so messages still show that the secret is
        // missing. For example, null prints "null", while any set value prints "***".
        return TextUtils.isEmpty(secret) ? secret : "***";
    }

    /**
     * 네이버 Cafe 및 Oauth용 SDK 초기화
     */
    public static void init() {
        Log.v(TAG, "init()");
        setKeys();
        if (okKeys()) {
            Context context;
            // Same bit-mask test as the other helpers: a mask without the Naver bit skips OAuth
            // setup.
            if ((TelsanorSDKOption.getInstance().getLoginType() & TelsanorSDKOption.LOGIN_TYPE_NAVER) != 0) {
                context = GlobalApplication.getGlobalApplicationContext();
                OAuthLogin.getInstance().init(context, mNaverOauthClientId, mNaverOauthClientSecret, OAUTH_CLIENT_NAME);
            }

            // The cafe SDK setup depends only on its own option, not on the login type.
            if (TelsanorSDKOption.getInstance().getUseNaverCafeSDK()) {
                context = GlobalApplication.getGlobalApplicationContext();
                Glink.init(context, mNaverOauthClientId, mNaverOauthClientSecret, mNaverCafeID);

                // Whether the cafe widget shows when the SDK unloads follows the widget option.
                Glink.showWidgetWhenUnloadSdk(GlobalApplication.getCurrentActivity(), TelsanorSDKOption.getInstance().getUseNaverCafeWidget());
            }
        }
    }

    public static void login(final SDKCallback<String> callback) {
        Log.v(TAG, "login()");
        // If init has not run, the keys are null: only the toast or log happens, and the callback
        // is never called.
        if (okKeys()) {
            try {
                final OAuthLogin oAuthLogin = OAuthLogin.getInstance();
                oAuthLogin.startOauthLoginActivity(GlobalApplication.getCurrentActivity(), new OAuthLoginHandler() {
                    @Override
                    public void run(boolean success) {
                        if (success) {
                            // On success the access token is passed on as the login result.
                            String accessToken = oAuthLogin.getAccessToken(GlobalApplication.getGlobalApplicationContext());
                            callback.onSuccess(accessToken);
                        } else {
                            String errorCode = oAuthLogin.getLastErrorCode(GlobalApplication.getGlobalApplicationContext()).getCode();
                            String errorDesc = oAuthLogin.getLastErrorDesc(GlobalApplication.getGlobalApplicationContext());
                            // Code and description are joined into one message, which is used for
                            // both the toast and the exception.
                            String error = "errorCode: [" + errorCode + "], errorDesc: [" + errorDesc + "]";
                            showToast(error);
                            callback.onFailure(new TelsanorException(error));
                        }
                    }
                });
            } catch (ActivityNotFoundException e) {
                // If the OAuth activity is missing, only an alert appears and the callback is
                // never called.
                GlobalApplication.showAlert("Activity Not Fount: com.nhn.android.naverlogin.ui.OAuthLoginActivity");
            }
        }
    }

    public static void logout() {
        Log.v(TAG, "logout()");

        /** 초기화
         */
        OAuthLogin.getInstance().logout(GlobalApplication.getGlobalApplicationContext());
    }

    /**
     * Null or unknown names open the cafe home screen; calling equals on the literal keeps a null
     * name from throwing.
     */
    public static void startCafe(String pageName) {
        if ("notice".equals(pageName)) { //공지사항
            Glink.startNotice(GlobalApplication.getCurrentActivity());
        } else if ("event".equals(pageName)) { //이벤트
            Glink.startEvent(GlobalApplication.getCurrentActivity());
        } else if ("menu".equals(pageName)) { //좌측메뉴
            Glink.startMenu(GlobalApplication.getCurrentActivity());
        } else if ("profile".equals(pageName)) { //멤버프로필
            Glink.startProfile(GlobalApplication.getCurrentActivity());
        } else { //첫화면
            Glink.startHome(GlobalApplication.getCurrentActivity());
        }
    }

    private static void showToast(String message) {
        // Toasts appear only in development mode; in any other mode the message is logged at
        // verbose level.
        if (Environment.getInstance().getSDKMode() == AppConfig.Mode.DEVELOPMENT) {
            GlobalApplication.showToast(message);
        } else {
            Log.v(TAG, message);
        }
    }

    public static void startMenuID(Context context, int menuID) {
        // Opens a cafe menu by its ID, using the given context rather than the current activity.
        Glink.startMenu(context, menuID);
    }

}
