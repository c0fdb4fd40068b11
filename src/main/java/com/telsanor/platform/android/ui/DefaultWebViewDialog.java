/*
 * Shows one URL, fixed at construction, in the base web dialog; each loadUrl() call loads that
 * same address.
 */
package com.telsanor.platform.android.ui;

import android.content.Context;

public class DefaultWebViewDialog extends AbstractWebViewDialog {
	private String url;
	
	public DefaultWebViewDialog(Context context, String url) {
		super(context);
		this.url = url;
	}

	@Override
	public void loadUrl() {
		loadUrl(url);
	}
}
