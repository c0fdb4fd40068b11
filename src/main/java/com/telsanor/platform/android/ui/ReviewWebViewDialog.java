/*
 * Review prompt built on a web view dialog. show() does not open the web view directly: it builds
 * and shows an AlertDialog with three buttons. Those buttons open the store, open the review web
 * page through the base show(), or just close the prompt. The review page URL is filled with the
 * stored user alias.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Tools;

public class ReviewWebViewDialog extends AbstractWebViewDialog {
    private static final String TAG = ReviewWebViewDialog.class.getName();

    private AlertDialog mAlertDialog = null;

    private Activity mActivity = null;

    public ReviewWebViewDialog(Context context) {
        super(context);

        // The cast requires an Activity context; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getHeaderView().getTitleView().setText("의견남기기");
        showHeaderView();
    }

    @Override
    public void loadUrl() {
        // 의견 남기기 화면 로딩
        String url = String.format(Urls.IN_APP_REVIEW_URL_PATTERN, PreferenceUtil.getInstance().getAlias());
        loadUrl(url);
    }

    @Override
    public void show() {
        // Each call builds a new AlertDialog and replaces the reference held in mAlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("게임 평가를 남겨주세요!");

        // 팝업창 레이아웃 inflate
        View reviewPopup = View.inflate(mActivity, ResUtils.getLayoutId(mActivity, "dialog_review"), null);

        // 스토어 평가하기 버튼 리스너 설정
        Button btnStore = (Button) reviewPopup.findViewById(ResUtils.getIdId(mActivity, "com_telsanor_review_popup_btn1"));
        btnStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store button leaves the prompt open.
                Tools.openStore();
            }
        });

        // 리뷰 작성하기 버튼 리스너 설정
        Button btnReview = (Button) reviewPopup.findViewById(ResUtils.getIdId(mActivity, "com_telsanor_review_popup_btn2"));
        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the base class show(), because this class's own show() would only build
                // another prompt; the prompt is closed afterwards.
                ReviewWebViewDialog.super.show();
                AlerDialogDismiss();
            }
        });

        // 팝업 닫기 버튼 리스너 설정
        Button btnClose = (Button) reviewPopup.findViewById(ResUtils.getIdId(mActivity, "com_telsanor_review_popup_btn3"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlerDialogDismiss();
            }
        });

        builder.setView(reviewPopup);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void AlerDialogDismiss() {
        Log.v(TAG, "AlerDialogDismiss()");

        // Checks for null and isShowing so that closing the prompt before it was built, or after
        // it was already dismissed, does nothing.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

}
