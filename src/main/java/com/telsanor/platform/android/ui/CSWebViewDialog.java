/*
 * Opens a page in the base web dialog with its header shown under a fixed title. The address is
 * the URL pattern filled with the alias stored in preferences.
 */
package com.telsanor.platform.android.ui;

import android.content.Context;
import android.os.Bundle;

import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.net.Urls;

public class CSWebViewDialog extends AbstractWebViewDialog {

	public CSWebViewDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getHeaderView().getTitleView().setText("1:1문의");
		showHeaderView();
	}
	
	@Override
	public void loadUrl() {
		String url = String.format(Urls.IN_APP_CS_URL_PATTERN, PreferenceUtil.getInstance().getAlias());
		loadUrl(url);
	}
}
