/*
 * Web view dialog for the user's own info page: onCreate titles and shows the header, and loadUrl
 * opens the page for the stored user id.
 */
package com.telsanor.platform.android.ui;

import android.content.Context;
import android.os.Bundle;

import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.net.TelsanorSDKUrls;
import com.telsanor.platform.android.util.Log;

public class MyInfoWebViewDialog extends AbstractWebViewDialog {
	private static String TAG = MyInfoWebViewDialog.class.getName();
	
	public MyInfoWebViewDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Header
		getHeaderView().getTitleView().setText("내정보");
		showHeaderView();
	}
	
	@Override
	public void loadUrl() {
        // The user id is appended straight to MY_INFO_URL with no separator, and the result goes
        // to the inherited loadUrl(String).
        StringBuilder sb = new StringBuilder();
        sb.append(TelsanorSDKUrls.MY_INFO_URL);
        sb.append(PreferenceUtil.getInstance().getUserId());
        String myInfoUrl = sb.toString();
        
		Log.v(TAG, "loadUrl() url: [" + myInfoUrl + "]");
		loadUrl(myInfoUrl);
	}
}
