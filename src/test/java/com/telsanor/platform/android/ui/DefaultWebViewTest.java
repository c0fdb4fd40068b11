package com.telsanor.platform.android.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telsanor.platform.android.AppTest;

public class DefaultWebViewTest extends AppTest {
    /** The web view of a web view dialog. */
    static WebView webView(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
