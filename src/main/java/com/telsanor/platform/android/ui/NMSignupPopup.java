/*
 * Runs the sign-up dialog. Four fields (ID, password, password confirmation and email) each have a
 * status icon and a warning text, and both stay hidden until the first validation. Pressing the
 * sign-up button validates every field locally and updates each icon and warning. Only when all
 * fields pass does it post the ID, password, email, API key and device ID to the sign-up URL. A
 * server rejection shows a message popup and keeps the dialog open for correction. An accepted
 * sign-up or a transport failure is passed to the optional SDK callback and closes the dialog. The
 * most recent message popup is closed together with this dialog.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.helper.SDKCallback;
import com.telsanor.platform.android.model.NMCheckEmailIDJsonModel;
import com.telsanor.platform.android.model.UserJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.TelsanorSDKUrls;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Validator;

import java.util.HashMap;

import org.json.JSONObject;

public class NMSignupPopup extends AbstractDialog
{
	private static String TAG = NMSignupPopup.class.getName();

	/**
	 * Most recent message popup. It is replaced each time a new message is shown and dismissed
	 * when this dialog is dismissed.
	 */
	private NMDefaultPopup mNMDefaultPopup = null;

	private ImageView mImgID = null;
	private ImageView mImgPW = null;
	private ImageView mImgPWValid = null;
	private ImageView mImgEmail = null;

	private TextView mTvID = null;
	private TextView mTvPW = null;
	private TextView mTvPWValid = null;
	private TextView mTvEmail = null;

	private EditText mEtID = null;
	private EditText mEtPW = null;
	private EditText mEtPWValid = null;
	private EditText mEtEmail = null;

	/**
	 * Optional. Each use checks it for null, so without it results are only shown or dropped, and
	 * the dialog still closes where it would otherwise.
	 */
	SDKCallback<String> mSDKCallback = null;


	public NMSignupPopup(Activity activity)
	{
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.v(TAG, "createPopup()");

		setContentView(ResUtils.getLayoutId(getContext(), "nextui_signup_popup"));

		setBackgroundBlur("nextui_signup_popup_img_bg");

		// These lookups must follow setContentView, because findViewById searches only the layout
		// it inflated; the click handler later reads the EditTexts and toggles the icons and
		// warnings found here.
		setImageView();
		setTextView();
		setEditText();
		setButton();

		setOnDismissListener(new OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					if(mNMDefaultPopup != null)
					{
						mNMDefaultPopup.dismiss();
					}
				}
			}
		);
	}

	private void setImageView()
	{
		mImgID = (ImageView)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_img_id_ok_warning"));

		mImgPW = (ImageView)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_img_pw_ok_warning"));

		mImgPWValid = (ImageView)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_img_pw_valid_ok_warning"));

		mImgEmail = (ImageView)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_img_email_ok_warning"));

		// The icons start hidden and appear only after isValid has run, showing either the ok or
		// the warning image.
		mImgID.setVisibility(View.GONE);
		mImgPW.setVisibility(View.GONE);
		mImgPWValid.setVisibility(View.GONE);
		mImgEmail.setVisibility(View.GONE);
	}

	private void setTextView()
	{
		mTvID = (TextView)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_tv_id"));

		mTvPW = (TextView)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_tv_pw"));

		mTvPWValid = (TextView)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_tv_pw_valid"));

		mTvEmail = (TextView)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_tv_email"));

		// The warning texts start hidden, and isValid shows the one for each field that fails.
		mTvID.setVisibility(View.GONE);
		mTvPW.setVisibility(View.GONE);
		mTvPWValid.setVisibility(View.GONE);
		mTvEmail.setVisibility(View.GONE);
	}

	private void setEditText()
	{
		mEtID = (EditText)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_et_id"));

		mEtPW = (EditText)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_et_pw"));

		mEtPWValid = (EditText)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_et_pw_valid"));

		mEtEmail = (EditText)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_et_email"));
	}

	private void setButton()
	{
		ImageButton btnClose = (ImageButton)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_close"));

		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		Button btnConfirmation = (Button)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_signup_popup_btn_signup"));

		btnConfirmation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing is sent while any field fails, and the failing fields have already been
				// marked by isValid.
				if(isValid())
				{
					postSignup();
				}
			}
		});
	}

	private void getCheckEmail()
	{
		Log.v(TAG, "getCheckEmail()");

		String email = mEtEmail.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);

		TelsanorHttpClient.getInstance().get(getOwnerActivity(), TelsanorSDKUrls.CHECK_EMAIL_URL, params, new ITelsanorResponse()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				Log.v(TAG, "checkEmail.onSuccess()");

				NMCheckEmailIDJsonModel jsonModel = NMCheckEmailIDJsonModel.fromJson(jsonObject.toString());

				if(!jsonModel.isSuccess())
				{
					String message = jsonModel.getMessage();
					if(jsonModel.getCode() == 204)
					{
						message = getOwnerActivity().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_signup_popup_existed_email"));
					}
					mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
					mNMDefaultPopup.setMessage(message);
					mNMDefaultPopup.show();
				}
				else
				{
					// 이메일 사용 가능 확인
					getCheckUid();
				}
			}

			@Override
			public void onFailure(String message)
			{
				Log.v(TAG, "checkEmail.onFailure()");
				if(mSDKCallback != null)
				{
					mSDKCallback.onFailure(new TelsanorException(message));
				}

				dismiss();
			}
		});
	}

	private void getCheckUid()
	{
		Log.v(TAG, "getCheckUid()");

		String id = mEtID.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", id);
		TelsanorHttpClient.getInstance().get(getOwnerActivity(), TelsanorSDKUrls.CHECK_UID_URL, params, new ITelsanorResponse()
		{

			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				Log.v(TAG, "checkUid.onSuccess()");
				NMCheckEmailIDJsonModel jsonModel = NMCheckEmailIDJsonModel.fromJson(jsonObject.toString());

				if(!jsonModel.isSuccess())
				{
					String message = jsonModel.getMessage();
					if(jsonModel.getCode() == 205)
					{
						message = getOwnerActivity().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_signup_popup_existed_id"));
					}
					mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
					mNMDefaultPopup.setMessage(message);
					mNMDefaultPopup.show();
				}
				else
				{
					// 회원가입 API 호출
					postSignup();
				}
			}

			@Override
			public void onFailure(String message)
			{
				Log.v(TAG, "checkUid.onFailure()");
				if(mSDKCallback != null)
				{
					mSDKCallback.onFailure(new TelsanorException(message));
				}
				dismiss();
			}
		});
	}

	private void postSignup()
	{
		Log.v(TAG, "postSignup()");

		String id = mEtID.getText().toString();
		String pw = mEtPW.getText().toString();
		String email = mEtEmail.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		// The device ID comes from stored preferences for the owner activity. These five keys make
		// up the whole request body.
		params.put("api_key", GlobalApplication.getApiKey());
		params.put("did", PreferenceUtil.getInstance().getDeviceId(getOwnerActivity()));
		params.put("uid", id);
		params.put("pwd", pw);
		params.put("email", email);

		// The request is a POST rather than a GET. It is asynchronous, and its result arrives in
		// one of the callbacks below.
		TelsanorHttpClient.getInstance().post(getOwnerActivity(), TelsanorSDKUrls.SIGNUP_URL, params, new ITelsanorResponse()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				Log.v(TAG, "signup.onSuccess()");

				UserJsonModel jsonModel = UserJsonModel.fromJson(jsonObject.toString());

				// A parsed response with a false success flag is a rejection. Code 204 replaces
				// the server text with the string resource named for an existing email, 205 with
				// the one named for an existing ID, and any other code keeps the server's own
				// message. For example, code 205 shows the localized existing-ID string.
				if(!jsonModel.isSuccess())
				{
					String message = jsonModel.getMessage();

					// The raw code is logged before the message is chosen, so both the code and
					// the final text appear in the log.
					Log.v(TAG, "signup.onSuccess" + " code : [" + jsonModel.getCode() +"]");

					if(jsonModel.getCode() == 204)
					{
						message = getOwnerActivity().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_signup_popup_existed_email"));
					}
					else if(jsonModel.getCode() == 205)
					{
						message = getOwnerActivity().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_signup_popup_existed_id"));
					}

					Log.v(TAG, "signup.onSuccess" + " message : [" + message +"]");

					mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
					mNMDefaultPopup.setMessage(message);
					mNMDefaultPopup.show();
				}
				else
				{
					// On acceptance, the callback receives the full response JSON as a string
					// before the dialog closes.
					if(mSDKCallback != null)
					{
						mSDKCallback.onSuccess(jsonObject.toString());
					}
					dismiss();
				}
			}

			@Override
			public void onFailure(String message)
			{
				// A transport failure ends the flow. Unlike a rejection, the callback gets the
				// error text wrapped in a TelsanorException and the dialog closes.
				Log.v(TAG, "signup.onFailure()");
				if(mSDKCallback != null)
				{
					mSDKCallback.onFailure(new TelsanorException(message));
				}
				dismiss();
			}
		});
	}

	/**
	 * Checks all four fields without stopping at the first failure, so one press updates every
	 * field's icon and warning. The result starts true, any failing check sets it false, and true
	 * is returned only if none failed.
	 */
	private boolean isValid()
	{
		String id = mEtID.getText().toString();
		String pw = mEtPW.getText().toString();
		String pwValid = mEtPWValid.getText().toString();
		String email = mEtEmail.getText().toString();

		// Only the ID and email are logged; the password values are not written to the log.
		Log.v(TAG, "id: [" + id + "], email: [" + email + "]");

		boolean result = true;

		if(Validator.validAccount(id))
		{
			mImgID.setVisibility(View.VISIBLE);
			mImgID.setImageResource(ResUtils.getDrawableId(getOwnerActivity(),
					"nextui_signup_popup_img_ok"));
			mTvID.setVisibility(View.GONE);
		}
		else
		{
			result = false;
			mImgID.setVisibility(View.VISIBLE);
			mImgID.setImageResource(ResUtils.getDrawableId(getOwnerActivity(),
					"nextui_signup_popup_img_warning"));
			mTvID.setVisibility(View.VISIBLE);
		}

		if(Validator.validPassword(pw))
		{
			mImgPW.setVisibility(View.VISIBLE);
			mImgPW.setImageResource(ResUtils.getDrawableId(getOwnerActivity(),
					"nextui_signup_popup_img_ok"));
			mTvPW.setVisibility(View.GONE);
		}
		else
		{
			result = false;
			mImgPW.setVisibility(View.VISIBLE);
			mImgPW.setImageResource(ResUtils.getDrawableId(getOwnerActivity(),
					"nextui_signup_popup_img_warning"));
			mTvPW.setVisibility(View.VISIBLE);
		}

		// The confirmation check runs only if either password box has text. With both empty it is
		// skipped, the confirmation icon and warning keep their previous state, and the password
		// check alone decides. Example: pw "abc1" with an empty confirmation enters the block, the
		// strings differ, so the warning is shown and the result is false.
		if((pw != null && pw.length() != 0) || (pwValid != null && pwValid.length() != 0))
		{
			// The comparison is exact and case-sensitive, character by character.
			if (pw.equals(pwValid))
			{
				mImgPWValid.setVisibility(View.VISIBLE);
				mImgPWValid.setImageResource(ResUtils.getDrawableId(getOwnerActivity(),
						"nextui_signup_popup_img_ok"));
				mTvPWValid.setVisibility(View.GONE);
			}
			else
			{
				result = false;
				mImgPWValid.setVisibility(View.VISIBLE);
				mImgPWValid.setImageResource(ResUtils.getDrawableId(getOwnerActivity(),
						"nextui_signup_popup_img_warning"));
				mTvPWValid.setVisibility(View.VISIBLE);
			}
		}

		if(Validator.validEmail(email))
		{
			mImgEmail.setVisibility(View.VISIBLE);
			mImgEmail.setImageResource(ResUtils.getDrawableId(getOwnerActivity(),
					"nextui_signup_popup_img_ok"));
			mTvEmail.setVisibility(View.GONE);
		}
		else
		{
			result = false;
			mImgEmail.setVisibility(View.VISIBLE);
			mImgEmail.setImageResource(ResUtils.getDrawableId(getOwnerActivity(),
					"nextui_signup_popup_img_warning"));
			mTvEmail.setVisibility(View.VISIBLE);
		}

		return result;
	}

	/**
	 * The callback gets onSuccess with the response JSON string or onFailure with a
	 * TelsanorException. A rejected sign-up produces neither.
	 */
	public void setSDKCallback(SDKCallback<String> sdkCallback)
	{
		mSDKCallback = sdkCallback;
	}
}
