/*
 * Shows a full-screen translucent tutorial dialog with a close button and records in preferences
 * that the tutorial should be hidden once it is dismissed. A flag tracks window attachment: show
 * acts only while the dialog is not attached and dismiss only while it is, so a repeated call of
 * either does nothing.
 */
package com.telsanor.platform.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;

public class NextUITutorialDialog extends Dialog implements View.OnClickListener {

	private ImageButton btnClose;
	/**
	 * True until the window is attached. It starts true so the first show goes through.
	 */
	private boolean isDetached = true;
	
	public NextUITutorialDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtils.getLayoutId(getContext(), "dialog_nextui_tutorial"));
		
		btnClose = (ImageButton)findViewById(ResUtils.getIdId(getContext(), "buttonClose"));
		btnClose.setOnClickListener(this);
	}
	
	@Override
	public void show() {
		if(isDetached) {
			super.show();
		}
	}
	
	@Override
	public void dismiss() {
		// Dismissing while not attached does nothing, not even the preference write.
		if(!isDetached) {
			// The preference is written before the dialog closes, on every dismiss that passes the
			// flag check, including the close button.
			PreferenceUtil.getInstance().hideNextUITutorial();
			super.dismiss();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		Log.d("NextUITutorialDialog onDetachedFromWindow");
		isDetached = true;
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onAttachedToWindow() {
		Log.d("NextUITutorialDialog onAttachedToWindow");
		isDetached = false;
		super.onAttachedToWindow();
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnClose) {
			this.dismiss();
		}
		
	}
}
