/*
 * Dialog that checks an id and password locally, posts them to the login URL, and on a successful
 * result stores the user's id, token and secret key and passes the raw JSON to the callback set by
 * setSDKCallback. Sign-up results take the same route through onSuccessSetUser, while the
 * password-search button only opens its own dialog. Validation errors and known server codes are
 * shown in a message popup and keep the dialog open. Child popups opened from here are kept in
 * fields and dismissed together with this dialog.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.helper.SDKCallback;
import com.telsanor.platform.android.model.User;
import com.telsanor.platform.android.model.UserJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.TelsanorSDKUrls;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Validator;

import java.util.HashMap;

import org.json.JSONObject;

public class NMLoginNextmovePopup extends AbstractDialog
{
    private static String TAG = NMLoginNextmovePopup.class.getName();

    /**
     * Child dialogs are kept so the dismiss listener can close them with this one; each click
     * replaces the reference, so only the most recent of each kind is dismissed.
     */
    private NMSignupPopup mNMSignupPopup = null;
    private NMSearchPWPopup mNMSearchPWPopup = null;
    private NMDefaultPopup mNMDefaultPopup = null;

    private EditText mEtID = null;
    private EditText mEtPW = null;

    /**
     * Every login and sign-up result path calls this, so it must be set before a result can
     * arrive.
     */
    private SDKCallback<String> mSDKCallback = null;

    public NMLoginNextmovePopup(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // The content view must be set before setEditText and setButton, because their
        // findViewById lookups search it.
        setContentView(ResUtils.getLayoutId(getContext(), "nextui_login_nextmove_popup"));
        setBackgroundBlur("nextui_login_nextmove_popup_img_bg");
        setEditText();
        setButton();

        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                // Closing this dialog, by the close button or after a result, also closes any
                // child popup still held.
                if (mNMSignupPopup != null)
                {
                    mNMSignupPopup.dismiss();
                }

                if (mNMSearchPWPopup != null)
                {
                    mNMSearchPWPopup.dismiss();
                }

                if (mNMDefaultPopup != null)
                {
                    mNMDefaultPopup.dismiss();
                }
            }
        });
    }

    private void setEditText()
    {
        Log.v(TAG, "setEditText()");
        mEtID = (EditText) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_login_nextmove_popup_et_id"));
        mEtPW = (EditText) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_login_nextmove_popup_et_pw"));
    }

    private void setButton()
    {
        ImageButton btnClose = (ImageButton) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_login_nextmove_popup_close"));
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        Button btnLogin = (Button) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_login_nextmove_popup_btn_login"));
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String id = mEtID.getText().toString();
                Log.v(TAG, "btnLogin.onClick() id: [" + id + "]");

                // isValid shows its own message popup on failure, so nothing else happens here
                // when it returns false.
                if (isValid() == true) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("api_key", GlobalApplication.getApiKey());
                    // The device id comes from stored preferences; the password is sent as typed.
                    params.put("did", PreferenceUtil.getInstance().getDeviceId(getOwnerActivity()));
                    params.put("uid", mEtID.getText().toString());
                    params.put("pwd", mEtPW.getText().toString());

                    TelsanorHttpClient.getInstance().post (getOwnerActivity(),
                            TelsanorSDKUrls.LOGIN_URL,
                            params,
                            new ITelsanorResponse()
                            {
                                @Override
                                public void onSuccess (JSONObject jsonObject)
                                {
                                    Log.v(TAG, "Login.onSuccess()");
                                    // A successful request still carries a server result code,
                                    // which onSuccessSetUser checks before treating it as a login.
                                    onSuccessSetUser(jsonObject.toString());
                                }

                                @Override
                                public void onFailure (String response)
                                {
                                    Log.v(TAG, "Login.onFailure()");
                                    // A request failure is reported with the raw response text as
                                    // the message and closes the dialog, unlike an error code
                                    // inside a successful response.
                                    mSDKCallback.onFailure(new TelsanorException(response));
                                    dismiss();
                                }
                            }
                    );
                }
            }
        });

        Button btnSignup = (Button) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_login_nextmove_popup_btn_signup"));
        btnSignup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A new sign-up dialog on each click; its success string is parsed as the same
                // user JSON as a login response.
                mNMSignupPopup = new NMSignupPopup(getOwnerActivity());
                mNMSignupPopup.setSDKCallback(new SDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.v(TAG, "signup.onSuccess()");
                        onSuccessSetUser(result);
                    }

                    @Override
                    public void onFailure(TelsanorException e) {
                        mSDKCallback.onFailure(e);
                        dismiss();
                    }

                    // Cancelling sign-up leaves this dialog open and calls nothing.
                    @Override
                    public void onCancel() { }
                });
                mNMSignupPopup.show();
            }
        });

        Button btnSearchPW = (Button) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_login_nextmove_popup_btn_search_pw"));
        btnSearchPW.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The password-search dialog gets no callback, so its outcome never reaches this
                // dialog.
                mNMSearchPWPopup = new NMSearchPWPopup(getOwnerActivity());
                mNMSearchPWPopup.show();
            }
        });
    }

    /**
     * Shared by login and signup results. On a server error code that handlingCode knows, a message
     * is shown, the dialog stays open and no callback runs; any other error code, like missing user
     * data, is reported as failure but the dialog stays open. On success, the user info is stored,
     * the raw response is passed on and the dialog closes.
     */
    private void onSuccessSetUser(String response)
    {
        UserJsonModel sdkUserJsonModel = UserJsonModel.fromJson(response);

        if (sdkUserJsonModel.isSuccess() == false) {
            if (handlingCode(sdkUserJsonModel) == false) {
                mSDKCallback.onFailure(new TelsanorException(sdkUserJsonModel.getMessage()));
            }
            return;
        }

        User sdkUser = sdkUserJsonModel.getResultData();
        if (sdkUser == null) {
            mSDKCallback.onFailure(new TelsanorException("Don't recevie user info from sdk server."));
            return;
        }

        PreferenceUtil.getInstance().setUserInfo(sdkUser.getUserId(), sdkUser.getUserToken(), sdkUser.getSecretKey());
        mSDKCallback.onSuccess(response);
        dismiss();
    }

    private boolean isValid()
    {
        String id = mEtID.getText().toString();
        final String pw = mEtPW.getText().toString();
        String msg = null;
        Log.v(TAG, "id: [" + id + "]");

        // Checks run in order and only the first failure sets msg: empty id, empty password,
        // invalid id, invalid password. For example, an id failing validAccount together with an
        // empty password reports the empty password.
        if ((id.length() == 0) || id.equals(""))
        {
            msg = getOwnerActivity().getResources().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_popup_empty_id"));
        }
        else if ((pw.length() == 0) || pw.equals(""))
        {
            msg = getOwnerActivity().getResources().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_popup_empty_pw"));
        }
        else if (Validator.validAccount(id) == false)
        {
            msg = getOwnerActivity().getResources().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_popup_et_invalid_id"));
        }
        else if (Validator.validPassword(pw) == false)
        {
            msg = getOwnerActivity().getResources().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_popup_et_invalid_pw"));
        }

        if (msg != null)
        {
            // Kept in mNMDefaultPopup so the message closes along with this dialog.
            mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
            mNMDefaultPopup.setMessage(msg);
            mNMDefaultPopup.show();

            return false;
        }

        return true;
    }

    private boolean handlingCode(UserJsonModel sdkUserJsonModel)
    {
        boolean handling = true;

        // Only these five codes are handled here; any other code returns false and the caller
        // reports a failure instead. For example, code 500 shows no popup and leads to onFailure
        // with the server message.
        if (sdkUserJsonModel.getCode() == 201 || sdkUserJsonModel.getCode() == 203
                || sdkUserJsonModel.getCode() == 400 || sdkUserJsonModel.getCode() == 401
                || sdkUserJsonModel.getCode() == 402)
        {
            String msg = sdkUserJsonModel.getMessage();
            Log.v(TAG, "signup.onSuccess() code : [" + sdkUserJsonModel.getCode() + "]");

            // 201 and 203 replace the server message with a local string; 400, 401 and 402 show
            // the server message as it is.
            if (sdkUserJsonModel.getCode() == 201)
            {
                msg = getOwnerActivity().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_popup_not_exist_id"));
            }
            else if (sdkUserJsonModel.getCode() == 203)
            {
                msg = getOwnerActivity().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_popup_not_exist_pw"));
            }

            Log.v(TAG, "signup.onSuccess() message : [" + msg + "]");
            mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
            mNMDefaultPopup.setMessage(msg);
            mNMDefaultPopup.show();
        }
        else
        {
            handling = false;
        }

        return handling;
    }

    /**
     * Only stores the reference; nothing is called until a login or sign-up result arrives.
     */
    public void setSDKCallback(SDKCallback<String> sdkCallback)
    {
        mSDKCallback = sdkCallback;
    }
}
