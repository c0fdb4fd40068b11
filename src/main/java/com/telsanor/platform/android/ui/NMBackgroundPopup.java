/*
 * Popup whose view is inflated once at construction from the layout named nextui_background_popup,
 * resolved by name through ResUtils, with no parent.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.view.View;

import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;

public class NMBackgroundPopup extends NMPopup {
	private static String TAG = NMBackgroundPopup.class.getName();
	
	public NMBackgroundPopup(Activity activity) {
		super(activity);
		createPopup();
	}
	
	private void createPopup() {
		Log.v(TAG, "createPopup()");
		
		View view = View.inflate(mActivity, ResUtils.getLayoutId(mActivity, "nextui_background_popup"), null);
		
		setPopupView(view);	
	}
}
