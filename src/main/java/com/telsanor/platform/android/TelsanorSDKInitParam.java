/*
 * Bundles the activity, session callback and payment listener given at SDK initialisation into one
 * holder with public, mutable fields. The constructor logs all three values before storing them,
 * and any of them may be null.
 */
package com.telsanor.platform.android;

import android.app.Activity;

import com.telsanor.platform.android.payment.OnPaymentListener;
import com.telsanor.platform.android.util.Log;

public class TelsanorSDKInitParam {
    private static final String TAG = TelsanorSDKInitParam.class.getName();
	public Activity mActivity = null;
	public SessionCallback mSessionCallback = null;
	public OnPaymentListener mOnPaymentListener = null;
	
	public TelsanorSDKInitParam(Activity mActivity, SessionCallback mSessionCallback, OnPaymentListener mOnPaymentListener) {
	    Log.v(TAG, "TelsanorSDKInitParam() activity: [" + mActivity + "], sessionCallback: [" + mSessionCallback + "], onPaymentListener: [" + mOnPaymentListener + "]");
		this.mActivity = mActivity;
		this.mSessionCallback = mSessionCallback;
		this.mOnPaymentListener = mOnPaymentListener;
	}
}
