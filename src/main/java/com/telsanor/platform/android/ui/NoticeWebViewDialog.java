/*
 * Web view dialog that loads the in-app notice page for one app, filling the app's id into the
 * notice URL pattern and showing the header with a fixed title.
 */
package com.telsanor.platform.android.ui;

import android.content.Context;
import android.os.Bundle;

import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;

public class NoticeWebViewDialog extends AbstractWebViewDialog {

    private static final String TAG = "NoticeWebViewDialog";

    private App app;

    public NoticeWebViewDialog(Context context, App app) {
        super(context);

        this.app = app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getHeaderView().getTitleView().setText("공지사항");
        showHeaderView();
    }

    @Override
    public void loadUrl() {
        // 인앱 공지사항 화면 로딩
        String url = String.format(Urls.IN_APP_NOTICE_URL_PATTERN, app.getId());
        Log.d(TAG, "loadURL: " + url);
        loadUrl(url);
    }
}
