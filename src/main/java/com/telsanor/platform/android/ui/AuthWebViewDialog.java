package com.telsanor.platform.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.telsanor.platform.android.AuthListener;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.User;
import com.telsanor.platform.android.model.UserJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthWebViewDialog extends AbstractWebViewDialog {
	private static final String TAG = "AuthWebViewDialog";

	private final TelsanorAuthType authType;
	private final AuthListener authListener;

	public AuthWebViewDialog(Context context, TelsanorAuthType authType, AuthListener authListener) {
		super(context, android.R.style.Theme_Dialog);

		this.authType = authType;
		this.authListener = authListener;
	}

	@Override
	protected void loadUrl() {
		String apiKey = GlobalApplication.getApiKey();
		String did = PreferenceUtil.getInstance().getDeviceId(getContext());
		// The enum's string form becomes auth_type, and the device id read from preferences
		// becomes did.
		String url = String.format("%s?auth_type=%s&api_key=%s&did=%s", Urls.AUTH_LOGIN_URL, authType, apiKey, did);

		loadUrl(url);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the nextmove type gets a window 340 dp wide and full height; every other type fills
		// the screen in both directions.
		switch (authType) {
		case nextmove:
			setSize(Tools.dp2Pixel(getContext(), 340), ViewGroup.LayoutParams.MATCH_PARENT);
			break;
		default:
			setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d(TAG, "Redirect URL: " + url);

		if (url.startsWith("telsanor://")) {
			final String apiKey = GlobalApplication.getApiKey();
			Map<String, String> queryMap = parseURL(url);
			String token = queryMap.get("token");

			HashMap<String, String> params = new HashMap<>();
			params.put(RequestParams.GetUser.apiKey, apiKey);
			params.put(RequestParams.GetUser.token, token);

			TelsanorHttpClient.getInstance().get(getContext(), Urls.API_GET_USER_URL, params, new ITelsanorResponse() {
				@Override
				public void onSuccess(JSONObject res) {
					UserJsonModel userRes = UserJsonModel.fromJson(res.toString());

					// Checked in order: a failed response reports the server's message, then a
					// success with no user data reports a fixed message; only after both pass is
					// anything stored.
					if (!userRes.isSuccess()) {
						authListener.onFailure(new TelsanorException(userRes.getMessage()));
						return;
					}

					User user = userRes.getResultData();
					if (user == null) {
						authListener.onFailure(new TelsanorException("Don't recevie user info from sdk server."));
						return;
					}

					// Because this runs before onSuccess, code run by the listener already finds
					// the new id, token and secret key stored.
					PreferenceUtil.getInstance().setUserInfo(user.getUserId(), user.getUserToken(), user.getSecretKey());
					authListener.onSuccess(user);
				}

				@Override
				public void onFailure(String message) {
					authListener.onFailure(new TelsanorException(message));
				}
			});
		} else {
			// Any other URL loads in this same dialog, and returning true keeps the WebView from
			// loading it a second time.
			loadUrl(url);
		}

		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		authListener.onFailure(new TelsanorException(description));
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		authListener.onCancel();
	}

	private void setSize(int width, int height) {
		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.width = width;
		params.height = height;

		getWindow().setAttributes(params);
	}
}
