package com.telsanor.platform.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.telsanor.platform.android.AuthListener;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.Session;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.User;
import com.telsanor.platform.android.model.UserJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuestToMemberWebViewDialog extends AbstractWebViewDialog {
    private static final String TAG = "GuestToMemberWebViewDialog";
    private OnSuccessListener onSuccessListener;

    /**
     * Called after the member user has been put into the session and the dialog dismissed.
     */
    interface OnSuccessListener {
        void onSuccess(DialogInterface dialog);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public GuestToMemberWebViewDialog setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
        return this;
    }

    public GuestToMemberWebViewDialog(Context context) {
        super(context);
    }

    @Override
    protected void loadUrl() {
        String token = PreferenceUtil.getInstance().getUserToken();
        // Example: with stored token abc, the page loaded is GUEST_TO_MEMBER_URL followed by
        // ?token=abc.
        String url = String.format("%s?token=%s", Urls.GUEST_TO_MEMBER_URL, token);
        loadUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "Redirect URL: " + url);
        // Only the custom telsanor scheme ends the flow, and its token and autoLogin query values
        // drive the user lookup.
        if (url.startsWith("telsanor://")) {
            String apiKey = GlobalApplication.getApiKey();
            Map<String, String> params = parseURL(url);
            String token = params.get("token");
            String autoLogin = params.get("autoLogin");
            // Only the exact value Y keeps the login; a missing or lowercase value counts as no.
            final boolean isAutoLogin = "Y".equals(autoLogin);

            HashMap<String, String> httpParams = new HashMap<>();
            httpParams.put(RequestParams.GetUser.apiKey, apiKey);
            httpParams.put(RequestParams.GetUser.token, token);

            TelsanorHttpClient.getInstance().get(getContext(), Urls.API_GET_USER_URL, httpParams, new ITelsanorResponse() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    UserJsonModel response = UserJsonModel.fromJson(jsonObject.toString());
                    // An unsuccessful result and a missing user both go to authListener.onFailure,
                    // which only shows a toast and leaves the dialog open.
                    if (!response.isSuccess()) {
                        authListener.onFailure(new TelsanorException(response.getMessage()));
                    } else {
                        User user = response.getResultData();
                        if (user == null) {
                            authListener.onFailure(new TelsanorException("Don't recevie user info from sdk server."));
                        } else {
                            // With auto login the new member's id, token and secret key replace
                            // the stored guest entry; otherwise the stored user is removed.
                            if (isAutoLogin) {
                                PreferenceUtil.getInstance().setUserInfo(user.getUserId(), user.getUserToken(), user.getSecretKey());
                            } else {
                                PreferenceUtil.getInstance().removeUser();
                            }

                            authListener.onSuccess(user);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    authListener.onFailure(new TelsanorException(errorMessage));
                }
            });
        } else {
            // Other URLs load in this same WebView through the dialog's loadUrl.
            loadUrl(url);
        }

        // Returning true for every URL stops the WebView from loading it itself, so the loadUrl
        // call above is what shows ordinary pages.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A page load error is shown as a toast and also closes the dialog, unlike the API
        // failures above.
        authListener.onFailure(new TelsanorException(description));
        dismiss();
    }

    private final AuthListener authListener = new AuthListener() {
        @Override
        public void onSuccess(User user) {
            // Runs after either autoLogin branch, which has already stored or removed the user info.
            // It replaces the global session, closes the dialog and notifies the listener, in that
            // order.
            TelsanorSDK.session = new Session(user);
            GuestToMemberWebViewDialog.this.dismiss();

            if (onSuccessListener != null) {
                onSuccessListener.onSuccess(GuestToMemberWebViewDialog.this);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFailure(TelsanorException exception) {
            // Failures only show the exception message and leave the dialog and the session
            // unchanged.
            GlobalApplication.showToast(exception.getMessage());
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog reaches authListener.onCancel, which does nothing, so no listener
        // is told about a cancel.
        authListener.onCancel();
    }
}
