/*
 * Terms-of-service and privacy-policy consent dialog shown before login. onCreate inflates the
 * layout and then wires two web views, the agree button and two checkboxes, in that order. Every
 * time the dialog is attached, both boxes are unchecked and the agree button gets its "off"
 * background again. The button only acts when both boxes are checked: it stores the agreement flag
 * and the time, dismisses the dialog and opens the SDK login dialog. Pressing back reports a
 * failure to the auth listener before the dialog closes.
 */
package com.telsanor.platform.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsanor.platform.android.AppManager;
import com.telsanor.platform.android.AuthListener;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Typefaces;

import java.util.Date;

public class PolicyDialog extends AbstractDialog {
	public final static String TAG = PolicyDialog.class.getName();

	/**
	 * Only told about the back-key failure; a successful agreement goes on to the login dialog
	 * instead of this listener.
	 */
	private AuthListener mAuthListener = null;
	private ImageView mIvTermsSpinner = null;
	private ImageView mIvPrivacySpinner = null;

	private Button mBtnAgree = null;

	private View.OnClickListener mOnClickListener = null;

	private CheckBox mCbTerms = null;
	private CheckBox mCbPrivacy = null;

	public PolicyDialog(Context context, AuthListener authListener) {
		super(context);

		this.mAuthListener = authListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResUtils.getLayoutId(getContext(), "nextui_policy_popup"));

		initView();
	}

	@Override
	public void onAttachedToWindow() {
		Log.v(TAG, "onAttachedToWindow()");
		super.onAttachedToWindow();

		// The null checks cover an attach that happens before initView has looked these views up.
		if (mCbTerms != null) {
			mCbTerms.setChecked(false);
		}

		if (mCbPrivacy != null) {
			mCbPrivacy.setChecked(false);
		}

		if (mBtnAgree != null) {
			// Resetting the background matters because the checkbox listener only updates it on
			// clicks, and unchecking in code does not trigger that listener.
			mBtnAgree.setBackgroundResource(ResUtils.getDrawableId(getOwnerActivity(), "nextui_policy_popup_agree_off"));
		}
	}

	/**
	 * setCheckBox has to run during this setup because the agree button's listener reads mCbTerms
	 * and mCbPrivacy, which are assigned only there.
	 */
	protected void initView() {
		setBackgroundBlur("nextui_policy_popup_img_bg");

		// 약관 및 개인정보처리 방침 로딩
		setWebView();
		// 동의함 버튼 설정
		setButton();
		// 개인약관 체크버튼 텍스트 변경
		setCheckBox();
	}

	private void setWebView() {
		Log.v(TAG, "setWebView()");

		// 웹페이지 로딩용 애니메이션 설정
		Animation animation = AnimationUtils.loadAnimation(getOwnerActivity(), ResUtils.getAnimId(getOwnerActivity(), "nextui_anim_rotate"));

		// 약관 동의 웹뷰 설정
		WebView wvTerms = (WebView) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_policy_popup_webview_terms"));
		// The URL is the base URL plus a path and the current app id, e.g. an app id of 42 gives
		// BASE_URL + "policies/terms?app_id=42".
		String urlTerms = Urls.BASE_URL + "policies/terms" + "?app_id=" + AppManager.getInstance().getApp().getId();
		Log.v(TAG, "setWebView() urlTerms: [" + urlTerms + "]");
		wvTerms.loadUrl(urlTerms);
		mIvTermsSpinner = (ImageView) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_policy_popup_webview_terms_spinner"));
		mIvTermsSpinner.startAnimation(animation);
		// The client is installed after loadUrl has been called.
		wvTerms.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mIvTermsSpinner.clearAnimation();
				mIvTermsSpinner.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.w(TAG, "wvTerms.shouldOverrideUrlLoading() url: [" + url + "]");

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getOwnerActivity().startActivity(intent);

				// Returning true keeps the small web view on the policy page; every link is opened
				// in an external ACTION_VIEW activity instead.
				return true;
			}
		});

		// 개인 정보 처리 방침 웹뷰 설정
		WebView wvPrivacy = (WebView) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_policy_popup_webview_privacy"));
		// Built the same way as the terms URL, with the "policies/privacy" path.
		String urlPrivacy = Urls.BASE_URL + "policies/privacy" + "?app_id=" + AppManager.getInstance().getApp().getId();
		Log.v(TAG, "setWebView() urlPrivacy: [" + urlPrivacy + "]");
		wvPrivacy.loadUrl(urlPrivacy);
		mIvPrivacySpinner = (ImageView) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_policy_popup_webview_privacy_spinner"));
		mIvPrivacySpinner.startAnimation(animation);
		wvPrivacy.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mIvPrivacySpinner.clearAnimation();
				mIvPrivacySpinner.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.w(TAG, "wvPrivacy.shouldOverrideUrlLoading() url: [" + url + "]");

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getOwnerActivity().startActivity(intent);

				return true;
			}
		});
	}

	private void setButton() {
		Log.v(TAG, "setButton()");

		mBtnAgree = (Button) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_policy_popup_btn_agree"));
		mBtnAgree.setBackgroundResource(ResUtils.getDrawableId(getOwnerActivity(), "nextui_policy_popup_agree_off"));
		mBtnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With either box unchecked a click does nothing, so the agreement is recorded
				// only with both checked.
				if (mCbTerms.isChecked() && mCbPrivacy.isChecked()) {
					PreferenceUtil.getInstance().setAgreePolicy("Y");
					// Stored as milliseconds since the epoch, taken from the current Date.
					PreferenceUtil.getInstance().setPolicyAgreeTime(new Date().getTime());

					dismiss();

					// Login is opened only after this dialog is dismissed and the consent is
					// saved.
					TelsanorSDK.getInstance().showLoginDialog();
				}
			}
		});
	}

	private void setTextTermsPrivacy() {
		Log.v(TAG, "setTextTermsPrivacy()");

		Typeface tfRegular = Typefaces.getByRes(getOwnerActivity(), ResUtils.getRawId(getOwnerActivity(), "daum_regular"));

		TextView tvTerms = (TextView) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_policy_popup_checkbox_terms_text"));
		// Replaces the literal {app_name} placeholder in the layout text with the app's name. The
		// terms text is then parsed as HTML, while the privacy text is set as plain text.
		String stTerms = tvTerms.getText().toString().replace("{app_name}", AppManager.getInstance().getApp().getName());
		tvTerms.setText(Html.fromHtml(stTerms));
		tvTerms.setTypeface(tfRegular);

		TextView tvPrivacy = (TextView) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_policy_popup_checkbox_privacy_text"));
		tvPrivacy.setText(tvPrivacy.getText().toString().replace("{app_name}", AppManager.getInstance().getApp().getName()));
		tvPrivacy.setTypeface(tfRegular);
	}

	private void setCheckBox() {
		setTextTermsPrivacy();

		// One listener is shared by both boxes, and it recomputes the button background from both
		// states on every click.
		mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCbTerms.isChecked() && mCbPrivacy.isChecked()) {
					mBtnAgree.setBackgroundResource(ResUtils.getDrawableId(getOwnerActivity(), "nextui_policy_popup_agree_on"));

				} else {
					mBtnAgree.setBackgroundResource(ResUtils.getDrawableId(getOwnerActivity(), "nextui_policy_popup_agree_off"));
				}
			}
		};

		// 팝업 생성시마다 체크 해제 코드는 onAttachedToWindow 에 강제 추가 함.
		mCbTerms = (CheckBox) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_policy_popup_checkbox_terms"));
		mCbPrivacy = (CheckBox) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_policy_popup_checkbox_privacy"));
		mCbTerms.setOnClickListener(mOnClickListener);
		mCbPrivacy.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed()");

		// The failure is reported before super.onBackPressed lets the base class close the dialog.
		mAuthListener.onFailure(new TelsanorException("User click back key!"));

		super.onBackPressed();
	}
}
