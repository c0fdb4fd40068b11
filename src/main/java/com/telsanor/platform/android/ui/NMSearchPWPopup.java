/*
 * Runs the password-search dialog: the user types an email, and the confirmation button checks its
 * format locally and, only if it passes, sends it in a GET request to the find-account URL. Each
 * outcome is reported through an NMDefaultPopup held in one field: a format error, a server
 * rejection, a transport failure or the success message. Only the success message's confirmation
 * button closes this dialog, so the other outcomes leave it open for the email to be corrected and
 * sent again. Dismissing this dialog also dismisses the popup held in that field.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telsanor.platform.android.model.NMSearchPWJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.TelsanorSDKUrls;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Validator;

import java.util.HashMap;

import org.json.JSONObject;

public class NMSearchPWPopup extends AbstractDialog
{
	private static String TAG = NMSearchPWPopup.class.getName();

	/**
	 * Latest message popup. Each new message overwrites this reference, so the dismiss listener
	 * can only reach the most recent one.
	 */
	private NMDefaultPopup mNMDefaultPopup = null;

	private EditText mEtEmail = null;

	public NMSearchPWPopup(Activity activity)
	{
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		setContentView(ResUtils.getLayoutId(getContext(),"nextui_search_pw_popup"));

		setBackgroundBlur("nextui_search_pw_popup_img_bg");

		setEditText();
		setButton();

		// Whatever closes this dialog also closes the message popup still on screen, so that popup
		// does not outlive the dialog it reports on.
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
		});
	}

	private void setEditText()
	{
		// The lookup needs the layout set in onCreate to be inflated first; the confirmation
		// handler reads this field on every click.
		mEtEmail = (EditText)findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_search_pw_popup_et_email"));
	}

	private void setButton()
	{
		ImageButton btnClose = (ImageButton)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_search_pw_popup_close"));

		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The close and cancel buttons behave the same way: both just dismiss, which also
				// triggers the dismiss listener.
				dismiss();
			}
		});

		Button btnCancel = (Button)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_search_pw_popup_btn_cancel"));

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		Button btnConfirmation = (Button)findViewById(ResUtils.getIdId(getOwnerActivity(),
				"nextui_search_pw_popup_btn_confirmation"));

		btnConfirmation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String email = mEtEmail.getText().toString();

				// An invalid format stops here: the message is shown and no request is sent.
				if(!Validator.validEmail(email))
				{
					String message = getOwnerActivity().getResources().getString(
							ResUtils.getStringId(getOwnerActivity(), "nextui_popup_et_invalid_email"));
					mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
					mNMDefaultPopup.setMessage(message);
					mNMDefaultPopup.show();
					return;
				}

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("email", email);

				// The request is asynchronous, so the click handler returns at once and one of the
				// two callbacks below reports the result later.
				TelsanorHttpClient.getInstance().get(getOwnerActivity(), TelsanorSDKUrls.FIND_ACCOUNT_URL, params, new ITelsanorResponse()
				{
					@Override
					public void onSuccess(JSONObject jsonObject)
					{
						Log.v(TAG, "findAccount.onSuccess()");

						NMSearchPWJsonModel jsonModel = NMSearchPWJsonModel.fromJson(jsonObject.toString());

						// A parsed response whose success flag is false is treated as a rejection,
						// and the server's own message is shown; it is not handled as a transport
						// failure.
						if(!jsonModel.isSuccess())
						{
							handlingCode(jsonModel);
						}
						else
						{
							mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
							String message = getOwnerActivity().getString(ResUtils.getStringId(getOwnerActivity(), "nextui_search_pw_popup_send_email"));

							mNMDefaultPopup.setMessage(message);
							// Confirming the success message closes this dialog, and the dismiss
							// listener set in onCreate then closes the message popup as well.
							mNMDefaultPopup.setConfirmationButton(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dismiss();
								}
							});
							mNMDefaultPopup.show();
						}
					}

					@Override
					public void onFailure(String errorMessage)
					{
						Log.v(TAG, "findAccount.onFailure()");

						// The error text is passed on unchanged from the HTTP client, and the
						// dialog stays open for another try.
						mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
						mNMDefaultPopup.setMessage(errorMessage);
						mNMDefaultPopup.show();
					}
				});

			}
		});
	}

	/**
	 * Shows the server's message from the response model in a new message popup, replacing the
	 * reference in the shared field.
	 */
	private boolean handlingCode(NMSearchPWJsonModel jsonModel)
	{
		mNMDefaultPopup = new NMDefaultPopup(getOwnerActivity());
		mNMDefaultPopup.setMessage(jsonModel.getMessage());
		mNMDefaultPopup.show();
		return false;
	}
}
