/*
 * Title-and-message dialog with either one full-width confirm button or a cancel-and-confirm pair.
 * Callers set the title, message, labels and listeners through setters, and onCreate copies them
 * into the views. The setters must therefore run before the dialog is created; later calls never
 * reach the views. Every button dismisses the dialog first, then calls its listener if one is set.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;

public class NMDefaultPopup extends AbstractDialog{
	private static String TAG = NMDefaultPopup.class.getName();
	
	private TextView mtvTitle = null;
	private	TextView mtvMessage = null;
	private Button mBtnCancel = null;
	private	Button mBtnConfirmation = null;
	private Button mBtnFullConfirmation = null;
	private View mvCancelConfirmation = null;
	
	/**
	 * Chooses the button layout: true shows the cancel/confirm pair, false shows only the
	 * full-width confirm button.
	 */
	private boolean mUseCancel = false;
	
	View.OnClickListener mCancelOnClickListener = null;
	String mCancelText = null;
	
	View.OnClickListener mConfirmationOnClickListener = null;
	String mConfirmationText = null;
	
	String mTitleText = null;
	String mMessageText = null;
	
	public NMDefaultPopup(Activity context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState);
		
		// 기본 설정
		setContentView(ResUtils.getLayoutId(getContext(), "nextui_default_popup"));
		// Container for the cancel and confirm pair; setCancelConfirmation shows or hides it as a
		// whole.
		mvCancelConfirmation = findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_default_popup_cancel_confirmation_layout"));
		
		// view 바인딩 및 초기화
		setBackgroundBlur("nextui_default_popup_img_bg");
		setTextView();
		// setButton must run before setCancelConfirmation, which uses the full-width button that
		// setButton looks up.
		setButton();
		setCancelConfirmation();
		
	}

	private void setTextView(){
		mtvTitle = (TextView) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_default_popup_title"));
		mtvMessage = (TextView)findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_default_popup_message"));
		mtvTitle.setText(mTitleText);
		mtvMessage.setText(mMessageText);
	}
	
	private void setButton(){
		mBtnCancel = (Button) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_default_popup_btn_cancel"));
		mBtnConfirmation = (Button)findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_default_popup_btn_confirmation"));
		mBtnFullConfirmation = (Button)findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_default_popup_btn_full_confirmation"));
		
		ImageButton btnClose = (ImageButton) findViewById(ResUtils.getIdId(getOwnerActivity(), "nextui_default_popup_close"));
		// The close button acts like cancel: it dismisses the dialog and calls the cancel
		// listener.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCancelOnClickListener != null) {
					mCancelOnClickListener.onClick(v);
				}
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCancelOnClickListener != null) {
					mCancelOnClickListener.onClick(v);
				}
			}
		});
		
		// Shared by both confirm buttons, so the listener fires from whichever button the layout
		// shows.
		View.OnClickListener btnCoonfirmationClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mConfirmationOnClickListener != null) {
					mConfirmationOnClickListener.onClick(v);
				}
			}
		};
		
		mBtnConfirmation.setOnClickListener(btnCoonfirmationClickListener);
		mBtnFullConfirmation.setOnClickListener(btnCoonfirmationClickListener);
		
		// A null label keeps the text defined in the layout.
		if (mCancelText != null) {
			mBtnCancel.setText(mCancelText);
		}
		
		if (mConfirmationText != null) {
			mBtnConfirmation.setText(mConfirmationText);
		}
		
		if (mConfirmationText != null) {
			mBtnFullConfirmation.setText(mConfirmationText);
		}
	}
	
	private void setCancelConfirmation(){
		if (mUseCancel) {
			mvCancelConfirmation.setVisibility(View.VISIBLE);
			mBtnFullConfirmation.setVisibility(View.GONE);
		} else {
			mvCancelConfirmation.setVisibility(View.GONE);
			mBtnFullConfirmation.setVisibility(View.VISIBLE);
		}
	}

	public void useCancel(boolean useCancel) {
		mUseCancel = useCancel;
	}
	
	public void setCancelButton(View.OnClickListener onClickListener) {
		Log.v(TAG, "setCancelButton() onClickListener: [" + onClickListener + "]");
		setCancelButton(null, onClickListener);
	}
	
	public void setCancelButton(String text, View.OnClickListener onClickListener ) {
		Log.v(TAG, "setCancelButton() text: [" + text + "], onClickListener: [" + onClickListener + "]");
		
		// Setting a cancel button, even with a null listener, switches the dialog to the
		// two-button layout.
		useCancel(true);
		mCancelText = text;
		mCancelOnClickListener = onClickListener;
	}

	public void setConfirmationButton(View.OnClickListener onClickListener) {
		setConfirmationButton(null, onClickListener);
	}

	public void setConfirmationButton(String text, View.OnClickListener onClickListener ) {
		mConfirmationText = text;
		mConfirmationOnClickListener = onClickListener;
	}
	
	/**
	 * A String argument picks this overload, which only stores the text for the title view; it
	 * does not set the dialog's window title.
	 */
	public void setTitle(String title){
		mTitleText = title;
	}
	
	public void setMessage(String msg){
		mMessageText = msg;
	}
}
