/*
 * Shows a login dialog, runs the chosen sign-in flow, and delivers either a User or a
 * TelsanorException to the AuthListener. onCreate reads the login type and either starts one flow
 * at once or builds the chooser view through initView. The Naver, Google and Facebook flows get an
 * access token from their helper. loadUser then exchanges that token at the OAuth URL for a user
 * token, and getUser fetches the full user, stores its id, token and secret in PreferenceUtil, and
 * reports success. The Nextmove popup and the guest request report to the listener directly,
 * without the loadUser/getUser chain.
 */
package com.telsanor.platform.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telsanor.platform.android.AuthListener;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.TelsanorSDKOption;
import com.telsanor.platform.android.base.AppConfig;
import com.telsanor.platform.android.base.Environment;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.helper.FacebookSDKHelper;
import com.telsanor.platform.android.helper.GoogleSDKHelper;
import com.telsanor.platform.android.helper.NaverSDKHelper;
import com.telsanor.platform.android.helper.SDKCallback;
import com.telsanor.platform.android.model.User;
import com.telsanor.platform.android.model.UserJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.TelsanorSDKUrls;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.unity.UnityProtocol;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Dialog that offers the login methods enabled in TelsanorSDKOption's login type and reports the
 * outcome to the AuthListener.
 */
public class LoginDialog extends AbstractDialog {

    /**
     * Tag passed to every Log.v call in this dialog.
     */
    public static final String TAG = "LoginDialog";
    private AuthListener mAuthListener;
    private TextView txtEnvironment;
    private TextView txtVersion;
    private View btnTelsanor;
    private View btnNaver;
    private View btnGoogle;
    private View btnFacebook;
    /**
     * True from the moment loadUser sends its request until the loadUser/getUser chain ends in
     * success or failure; while it is set, further loadUser calls are ignored, so two token
     * callbacks cannot start two OAuth exchanges.
     */
    private boolean isLoadingUser = false;

    /**
     * Guest confirmation popup; it stays null until the guest button is clicked and is kept so the
     * dismiss listener can close it along with this dialog.
     */
    private NMDefaultPopup mNMDefaultPopup = null;
    /**
     * Set true when a login flow starts and cleared by that flow's callbacks; the public getter
     * lets callers check whether a login is under way.
     */
    private boolean mIsDoingLogin = false;
    public boolean getDoingLogin(){ return mIsDoingLogin; }
    public void setDoingLogin(boolean doing){ mIsDoingLogin = doing; }

    /**
     * Nextmove login popup; it stays null until loginNextmove runs and is kept so the dismiss
     * listener can close it.
     */
    NMLoginNextmovePopup mNMLoginNextmovePopup = null;

    /**
     * The listener receives the login outcomes; it is stored without a null check, and the
     * callbacks below call it directly.
     */
    public LoginDialog(Context context,
                       AuthListener authListener) {
        super(context);
        mAuthListener = authListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Login type is a bit mask (nextmove 0x1, naver 0x10, google 0x100, facebook 0x1000);
        // a single enabled type starts that login directly.
        if (TelsanorSDKOption.getInstance().getLoginType() == TelsanorSDKOption.LOGIN_TYPE_NEXTMOVE) {
            // In these direct-start branches no layout is set and initView is skipped, so the
            // dialog has no chooser view of its own.
            loginNextmove();
        }
        else if (TelsanorSDKOption.getInstance().getLoginType() == TelsanorSDKOption.LOGIN_TYPE_NAVER) {
            loginNaver();
        }
        else if (TelsanorSDKOption.getInstance().getLoginType() == TelsanorSDKOption.LOGIN_TYPE_GOOGLE) {
            loginGoogle();
        }
        else if (TelsanorSDKOption.getInstance().getLoginType() == TelsanorSDKOption.LOGIN_TYPE_FACEBOOK) {
            loginFacebook();
        }
        else {
            // The checks above use ==, so a mask with two or more bits set, such as 0x11 for
            // nextmove plus naver, reaches this branch and shows the chooser; a mask of 0 also
            // lands here, and initView then hides every provider button.
            setContentView(ResUtils.getLayoutId(getContext(), "nextui_login_popup"));

            // initView must run after setContentView because it finds its views by id in that
            // layout.
            initView();
        }

        // Closes any child popup when this dialog goes away, so a Nextmove or guest popup is not
        // left on screen by itself.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.v(TAG, "setOnDismissListener.onDismiss()");
                if (mNMLoginNextmovePopup != null) {
                    mNMLoginNextmovePopup.dismiss();
                }

                if (mNMDefaultPopup != null) {
                    mNMDefaultPopup.dismiss();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Returns true when a helper consumed the result; because of the short-circuit, the Facebook
     * helper sees the result only when the Google helper returns false.
     */
    public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
        Log.v(TAG, "onActivityResult() requestCode: " + requestCode + ", responseCode: " + responseCode + ", data: " + data);
        return GoogleSDKHelper.onActivityResult(requestCode, responseCode, data)
                || FacebookSDKHelper.onActivityResult(requestCode, responseCode, data);
    }

    private void initView() {
        setBackgroundBlur("nextui_login_popup_img_bg");

        // The close button dismisses the dialog and sends "failure" to Unity through
        // UnityProtocol; it does not call the AuthListener.
        ImageButton btnClose = (ImageButton) findViewById(ResUtils.getIdId(getContext(), "nextui_login_popup_close"));
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                UnityProtocol.toUnitySet("failure", "LoginDialog.close.click()", null);
            }
        });

        // Each provider button follows the same rule: if its bit is set, a click starts that flow,
        // otherwise the button is GONE. For example, mask 0x101 shows nextmove and google and
        // hides naver and facebook.
        btnTelsanor = findViewById(ResUtils.getIdId(getContext(), "nextui_login_popup_btn_nextmove"));
        if ((TelsanorSDKOption.getInstance().getLoginType() & TelsanorSDKOption.LOGIN_TYPE_NEXTMOVE) != 0) {
            btnTelsanor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginNextmove();
                }
            });
        }
        else {
            btnTelsanor.setVisibility(View.GONE);
        }

        btnNaver = findViewById(ResUtils.getIdId(getContext(), "nextui_login_popup_btn_naver"));
        if ((TelsanorSDKOption.getInstance().getLoginType() & TelsanorSDKOption.LOGIN_TYPE_NAVER) != 0) {
            btnNaver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginNaver();
                }
            });
        }
        else {
            btnNaver.setVisibility(View.GONE);
        }

        btnGoogle = findViewById(ResUtils.getIdId(getContext(), "nextui_login_popup_btn_google"));
        if ((TelsanorSDKOption.getInstance().getLoginType() & TelsanorSDKOption.LOGIN_TYPE_GOOGLE) != 0) {
            btnGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginGoogle();
                }
            });
        }
        else {
            btnGoogle.setVisibility(View.GONE);
        }

        btnFacebook = findViewById(ResUtils.getIdId(getContext(), "nextui_login_popup_btn_facebook"));
        if ((TelsanorSDKOption.getInstance().getLoginType() & TelsanorSDKOption.LOGIN_TYPE_FACEBOOK) != 0) {
            btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginFacebook();
                }
            });
        }
        else {
            btnFacebook.setVisibility(View.GONE);
        }

        // The guest button is shown whatever the mask is; a click opens a confirmation popup whose
        // confirm button runs loginGuest, with null passed for the cancel button.
        View btnGuest = findViewById(ResUtils.getIdId(getContext(), "nextui_login_popup_btn_guest"));
        btnGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click and replaces the stored reference, so the
                // dismiss listener can close only the latest one.
                mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
                mNMDefaultPopup.setCancelButton(null);
                mNMDefaultPopup.setConfirmationButton("Guest로 시작", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.v(TAG, "guest.onClick()");
                        loginGuest();
                    }
                });

                // The title and message are looked up by resource name through the owner activity.
                String title = getOwnerActivity().getResources().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_login_popup_btn_guest_confirm_title"));
                String message = getOwnerActivity().getResources().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_login_popup_btn_guest_confirm_message"));

                mNMDefaultPopup.setTitle(title);
                mNMDefaultPopup.setMessage(message);

                mNMDefaultPopup.show();
            }
        });

        // The environment label shows the name of the current SDK mode.
        AppConfig.Mode mode = Environment.getInstance().getSDKMode();
        txtEnvironment = (TextView)findViewById(ResUtils.getIdId(getContext(), "nextui_login_popup_tv_environment"));
        txtEnvironment.setText(mode.getName());

        txtVersion = (TextView)findViewById(ResUtils.getIdId(getContext(), "nextui_login_popup_tv_version"));
        String unityVersion = TelsanorSDK.getInstance().getUnityVersion();

        // A null Unity version means only the SDK label is shown; otherwise the Unity version is
        // added to it.
        if (unityVersion == null) {
            txtVersion.setText("sdk : [ui-v1.2.45, core-v1.2.45]");
        }
        else {
            txtVersion.setText("sdk : [ui-v1.2.45, core-v1.2.45], unity : v" + unityVersion);
        }
    }

    /**
     * On success the popup hands back a JSON string, which is parsed into a User and passed
     * straight to the listener, with no loadUser/getUser step and no PreferenceUtil write here;
     * cancel only clears the login flag.
     */
    private void loginNextmove() {
        Log.v(TAG, "loginNextmove()");
        setDoingLogin(true);
        mNMLoginNextmovePopup = new NMLoginNextmovePopup(getOwnerActivity());
        mNMLoginNextmovePopup.setSDKCallback(new SDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.v(TAG, "mNMLoginNextmovePopup.setSDKCallback.onSuccess()");

                UserJsonModel jsonModel = UserJsonModel.fromJson(result);
                User user = jsonModel.getResultData();

                mAuthListener.onSuccess(user);
                setDoingLogin(false);
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "mNMLoginNextmovePopup.setSDKCallback.onCancel()");
                setDoingLogin(false);
            }

            @Override
            public void onFailure(TelsanorException e) {
                Log.v(TAG, "mNMLoginNextmovePopup.setSDKCallback.onFailure()");
                mAuthListener.onFailure(e);
                setDoingLogin(false);
            }
        });
        mNMLoginNextmovePopup.show();
    }

    /**
     * On the Naver SDK path, a token goes to loadUser, cancel only clears the login flag, and
     * failure is passed to the listener.
     */
    private void loginNaver() {
        Log.v(TAG, "loginNaver()");
        setDoingLogin(true);
        String packageName  = getContext().getApplicationContext().getPackageName();
        // Package names ending in ".tstore" or ".one" go through TelsanorSDK.showAuthDialog instead
        // of the Naver SDK, so loadUser is not reached from here.
        if(packageName.endsWith(".tstore") || packageName.endsWith(".one")){
            TelsanorSDK.getInstance().showAuthDialog(TelsanorAuthType.naver);
        }else{
            NaverSDKHelper.login(new SDKCallback<String>() {

                @Override
                public void onSuccess(String accessToken) {
                    Log.v(TAG, "NaverSDKHelper.login.onSuccess()");
                    loadUser("naver", accessToken);
                    // The flag is cleared right after loadUser sends its asynchronous request,
                    // before the server answers; isLoadingUser covers the rest of the chain.
                    setDoingLogin(false);
                }

                @Override
                public void onCancel() {
                    Log.v(TAG, "NaverSDKHelper.login.onCancel()");
                    setDoingLogin(false);
                }

                @Override
                public void onFailure(TelsanorException e) {
                    Log.v(TAG, "NaverSDKHelper.login.onFailure()");
                    mAuthListener.onFailure(e);
                    setDoingLogin(false);
                }

            });
        }
    }

    /**
     * Same shape as the Naver flow: the token goes to loadUser under auth_server "google", cancel
     * clears the flag without a listener call, and failure is passed on.
     */
    private void loginGoogle() {
        Log.v(TAG, "loginGoogle()");
        setDoingLogin(true);
        GoogleSDKHelper.login(new SDKCallback<String>() {

            @Override
            public void onSuccess(String accessToken) {
                Log.v(TAG, "GoogleSDKHelper.login.onSuccess()");
                loadUser("google", accessToken);
                setDoingLogin(false);
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "GoogleSDKHelper.login.onCancel()");
                setDoingLogin(false);
            }

            @Override
            public void onFailure(TelsanorException e) {
                Log.v(TAG, "GoogleSDKHelper.login.onFailure()");
                mAuthListener.onFailure(e);
                setDoingLogin(false);
            }

        });
    }

    /**
     * Unlike the Naver and Google flows, a Facebook cancel is reported to the listener as a
     * TelsanorException.
     */
    private void loginFacebook() {
        Log.v(TAG, "loginFacebook()");
        setDoingLogin(true);
        FacebookSDKHelper.login(new SDKCallback<String>() {

            @Override
            public void onSuccess(String accessToken) {
                Log.v(TAG, "FacebookSDKHelper.login.onSuccess()");
                loadUser("facebook", accessToken);
                setDoingLogin(false);
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "FacebookSDKHelper.login.onCancel()");
                mAuthListener.onFailure(new TelsanorException("FacebookSDKHelper.login.onCancel()"));
                setDoingLogin(false);
            }

            @Override
            public void onFailure(TelsanorException e) {
                Log.v(TAG, "FacebookSDKHelper.login.onFailure()");
                mAuthListener.onFailure(e);
                setDoingLogin(false);
            }

        });
    }

    /**
     * Exchanges a provider token for a user token. For example, a Google login posts api_key, did,
     * auth_server "google", the access_token and v "3" to OAUTH_URL. An unsuccessful model fails
     * with its message, a successful model without data fails with a fixed message, and otherwise
     * the user token is handed to getUser while isLoadingUser stays true.
     */
    private void loadUser(String authServer, String accessToken) {
        // A call made while a request is in flight is dropped without any listener call.
        if (isLoadingUser == false) {
            isLoadingUser = true;

            Context context = getContext();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("api_key", GlobalApplication.getApiKey());
            map.put("did", PreferenceUtil.getInstance().getDeviceId(context));
            map.put("auth_server", authServer);
            map.put("access_token", accessToken);
            map.put("v", "3");

            // Each failure branch resets isLoadingUser before notifying the listener, so a later
            // login attempt can run.
            TelsanorHttpClient.getInstance().post(context, Urls.OAUTH_URL, map, new ITelsanorResponse() {
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    UserJsonModel userJsonModel = UserJsonModel.fromJson(jsonObj.toString());
                    if (userJsonModel.isSuccess() == false) {
                        isLoadingUser = false;
                        mAuthListener.onFailure(new TelsanorException(userJsonModel.getMessage()));
                    }
                    else {
                        User user = userJsonModel.getResultData();
                        if (user == null) {
                            isLoadingUser = false;
                            mAuthListener.onFailure(new TelsanorException("Don't recevie user info from sdk server."));
                        }
                        else {
                            getUser(user.getUserToken());
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    isLoadingUser = false;
                    mAuthListener.onFailure(new TelsanorException(message));
                }
            });
        }
    }

    /**
     * Fetches the full user with the api key and the token returned by the OAuth step. On success
     * the id, token and secret are stored through PreferenceUtil before the flag is cleared and
     * onSuccess runs, so the listener sees credentials that are already saved.
     */
    private void getUser(String token) {
        Context context = getContext();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(RequestParams.GetUser.apiKey, GlobalApplication.getApiKey());
        map.put(RequestParams.GetUser.token, token);

        TelsanorHttpClient.getInstance().get(context, Urls.API_GET_USER_URL, map, new ITelsanorResponse() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                UserJsonModel userJsonModel = UserJsonModel.fromJson(jsonObj.toString());
                // The same two failure checks as in loadUser; each ends the chain by resetting
                // isLoadingUser.
                if (userJsonModel.isSuccess() == false) {
                    isLoadingUser = false;
                    mAuthListener.onFailure(new TelsanorException(userJsonModel.getMessage()));
                }
                else {
                    User user = userJsonModel.getResultData();
                    if (user == null) {
                        isLoadingUser = false;
                        mAuthListener.onFailure(new TelsanorException("Don't recevie user info from sdk server."));
                    }
                    else {
                        PreferenceUtil.getInstance().setUserInfo(user.getUserId(), user.getUserToken(), user.getSecretKey());
                        isLoadingUser = false;
                        mAuthListener.onSuccess(user);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                isLoadingUser = false;
                mAuthListener.onFailure(new TelsanorException(message));
            }
        });
    }

    /**
     * Registers or fetches a guest user from the api key and device id alone, with no provider
     * token. It uses the owner activity as the context, follows the same success, no-data and
     * failure handling as getUser, and also stores the credentials on success.
     */
    private void loginGuest() {
        Log.v(TAG, "loginGuest()");
        setDoingLogin(true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api_key", GlobalApplication.getApiKey());
        params.put("did", PreferenceUtil.getInstance().getDeviceId(getOwnerActivity()));

        TelsanorHttpClient.getInstance().post(getOwnerActivity(), TelsanorSDKUrls.GUEST_URL, params, new ITelsanorResponse() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                UserJsonModel userJsonModel = UserJsonModel.fromJson(jsonObj.toString());
                if (userJsonModel.isSuccess() == false) {
                    mAuthListener.onFailure(new TelsanorException(userJsonModel.getMessage()));
                    setDoingLogin(false);
                }
                else {
                    User user = userJsonModel.getResultData();
                    if (user == null) {
                        mAuthListener.onFailure(new TelsanorException("Don't recevie user info from sdk server."));
                        setDoingLogin(false);
                    }
                    else {
                        PreferenceUtil.getInstance().setUserInfo(user.getUserId(), user.getUserToken(), user.getSecretKey());
                        isLoadingUser = false;
                        mAuthListener.onSuccess(user);
                        setDoingLogin(false);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                mAuthListener.onFailure(new TelsanorException(message));
                setDoingLogin(false);
            }
        });
    }

    /**
     * A back press is reported to the listener as a failure before the base dialog handles the
     * key.
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed()");
        mAuthListener.onFailure(new TelsanorException("User click back key!"));
        super.onBackPressed();
    }
}
