/*
 * Base dialog that stacks a header bar, a WebView and a footer bar vertically, with both bars
 * hidden by default. onCreate() builds the views; each attach to a window calls the subclass's
 * loadUrl(). A spinner inherited from AbstractDialog shows while a page is loading, and the
 * WebView stays invisible until the first page finishes. Back presses go first to WebView history,
 * then to closing an open page modal recorded in the WebView's custom state, and only then to the
 * dialog.
 */
package com.telsanor.platform.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.net.NetworkUtil;
import com.telsanor.platform.android.net.RequestHeader;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply loadUrl(); the error, SSL and cancel callbacks here do nothing unless
 * overridden.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
abstract class AbstractWebViewDialog extends AbstractDialog implements DefaultWebView.DefaultWebViewListener, DialogInterface.OnCancelListener {

    private final static String TAG = AbstractWebViewDialog.class.getName();

    private LinearLayout containerLayout;
    private HeaderView headerView;
    private DefaultWebView webView;
    private FooterView footerView;

    public AbstractWebViewDialog(Context context) {
        super(context);
    }

    public AbstractWebViewDialog(Context context, int theme) {
        super(context, theme);
    }

    // The no-title feature must be requested before initView() adds content, because Android
    // rejects feature requests once content has been added.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Hide title bar **/
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /** Disable outside touch **/
        setCanceledOnTouchOutside(false);

        /** Support Cancel Event **/
        setOnCancelListener(this);

        initView();
    }

    // Loading waits until the window is attached, so a subclass's loadUrl() can rely on the views
    // built in onCreate().
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        loadUrl();
    }

    abstract void loadUrl();

    // With no network the dialog is not shown and nothing reports why.
    @Override
    public void show() {
        Log.v(TAG, "show()");

        if (NetworkUtil.okNetwork(getContext())) {
            super.show();
        }
    }

    // Stops any page still loading before the dialog closes.
    @Override
    public void dismiss() {
        Log.v(TAG, "dismiss()");
        if (webView != null) {
            webView.stopLoading();
        }
        super.dismiss();
    }

    // For example, a custom state of "showModal#terms" runs
    // javascript:jQuery('#terms').modal('hide') in the page, closing that modal instead of the
    // dialog.
    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed()");

        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (webView.getCustomState() != null && webView.getCustomState().startsWith("showModal#")) {
            String[] stateParts = webView.getCustomState().split("#");
            webView.loadUrl(String.format("javascript:jQuery('#%s').modal('hide');", stateParts[1]));
        } else {
            super.onBackPressed();
        }
    }

    // Sends the default request headers with the page. Requires onCreate() to have run, since
    // webView is null before that.
    public void loadUrl(String url) {
        webView.loadUrl(url, RequestHeader.getDefaultHeader());
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    // Like the other header and footer accessors, this needs onCreate() to have created the views
    // first.
    public void showHeaderView() {
        headerView.setVisibility(View.VISIBLE);
    }

    public void hideHeaderView() {
        headerView.setVisibility(View.GONE);
    }

    public FooterView getFooterView() {
        return footerView;
    }

    public void showFooterView() {
        footerView.setVisibility(View.VISIBLE);
    }

    public void hideFooterView() {
        footerView.setVisibility(View.GONE);
    }

    // Children sit at indexes 0 to 2, top to bottom. The WebView is built with the current
    // activity from GlobalApplication rather than the dialog's own context.
    private void initView() {
        containerLayout = new LinearLayout(getContext());
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setBackgroundColor(Color.TRANSPARENT);

        // add Header
        headerView = new HeaderView(getContext());
        headerView.setVisibility(View.GONE);
        containerLayout.addView(headerView, 0);

        // add WebView
        webView = new DefaultWebView(GlobalApplication.getCurrentActivity());
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the vertical container
        // honours the 1.0 weight and gives the WebView all the height left between the two bars.
        webView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        webView.setListener(this);
        webView.setVisibility(View.INVISIBLE); // Hidden until the first page finishes loading
        containerLayout.addView(webView, 1);

        // add Footer
        footerView = new FooterView(getContext());
        footerView.setVisibility(View.GONE);
        containerLayout.addView(footerView, 2);

        // The container fills the dialog window.
        addContentView(containerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected Map<String, String> parseURL(String url) {
        Log.d(TAG, "Parse URL: " + url);

        Map<String, String> result = new HashMap<String, String>();
        if (url.startsWith("telsanor://")) {
            String query = url.substring("telsanor://".length());
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                if (pair.contains("=")) {
                    String[] keyValue = pair.split("=", -1);
                    result.put(keyValue[0], keyValue[1]);
                }
            }
        }
        Log.d(TAG, "Parse Result: " + result.toString());
        return result;
    }

    // Returning false lets the WebView load every URL itself.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;   // use default WebView
    }

    // Every page start shows the spinner again, unless the dialog is detached (isDetached is
    // inherited).
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted() WebView loading URL: " + url);

        if (!isDetached) {
            Log.d(TAG, "spinner.show();");

            spinner.show();
        }
    }

    // Dismisses the spinner shown in onPageStarted(). The first finished page makes the WebView
    // visible; later pages find it visible already.
    @Override
    public void onPageFinished(WebView view, String url) {
        if (!isDetached) {
            spinner.dismiss();
        }

        // Show Web View
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedSslError(WebView view, SslError error) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

    // Header bar with a centred bold title and a close button on the right. It is a non-static
    // inner class, so dismiss() in the click handler closes the enclosing dialog.
    public class HeaderView extends RelativeLayout {

        public static final int DEFAULT_HEIGHT = 54;
        /**
         * ARGB value: black at alpha 0xbf out of 0xff, so about 75% opaque.
         */
        public static final int DEFAULT_BACKGROUND_COLOR = 0xbf000000;

        public static final int DEFAULT_TITLE_SIZE = 20;
        public static final int DEFAULT_TITLE_COLOR = Color.WHITE;

        private TextView titleView;
        private Button closeButton;

        public HeaderView(Context context) {
            super(context);

            initView();
        }

        public TextView getTitleView() {
            return titleView;
        }

        public Button getCloseButton() {
            return closeButton;
        }

        private void initView() {
            // Set size
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Tools.dp2Pixel(getContext(), DEFAULT_HEIGHT));
            setLayoutParams(params);

            // Set default background color
            setBackgroundColor(DEFAULT_BACKGROUND_COLOR);

            // TitleView
            LayoutParams title_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            title_params.addRule(CENTER_IN_PARENT);

            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TITLE_SIZE);
            titleView.setTextColor(DEFAULT_TITLE_COLOR);
            titleView.setLayoutParams(title_params);
            titleView.setTypeface(null, Typeface.BOLD);
            addView(titleView);

            // CancelButton
            LayoutParams button_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            button_params.addRule(ALIGN_PARENT_RIGHT);
            button_params.addRule(CENTER_VERTICAL);

            closeButton = new Button(getContext());
            // The close image is looked up by resource name at runtime, so the drawable
            // "nextui_btn_close" must be packaged with the app.
            closeButton.setBackgroundResource(ResUtils.getDrawableId(getContext(), "nextui_btn_close"));
            closeButton.setLayoutParams(button_params);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            addView(closeButton);
        }

    }

    // Empty footer bar, 46 dp high, in opaque grey. It has no children of its own; callers reach
    // it through getFooterView().
    public class FooterView extends RelativeLayout {
        public static final int DEFAULT_HEIGHT = 46;
        public static final int DEFAULT_BACKGROUND_COLOR = 0xffc1bec5;

        public FooterView(Context context) {
            super(context);

            initView();
        }

        public void initView() {
            // Set size
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Tools.dp2Pixel(getContext(), DEFAULT_HEIGHT));
            setLayoutParams(params);

            // Set default background color
            setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        }
    }
}
