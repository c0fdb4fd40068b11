/*
 * Tests the WebViewClient that the SDK's web dialogs install by calling its callbacks directly
 * instead of loading real pages. The first test checks three things: which URLs stay in the web
 * view, which are handed to an outside activity, and how the SDK's own scheme opens another
 * dialog. The second test feeds the same network error for an image and for the page, and shows
 * that only the page's failure closes the dialog. The request helper builds the minimal
 * WebResourceRequest objects those error callbacks need.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppManager;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.net.Urls;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

public class DefaultWebViewTest extends AppTest {
    @Test
    public void webDialogsLoadTheAppsAllowedHostsAndOpenOthersOutside() throws Exception {
        startApp();
        send(INITIALIZE);
        CSWebViewDialog dialog = new CSWebViewDialog(activity);
        dialog.show();
        WebView web = webView(dialog);
        // Robolectric's shadow gives back the client the dialog installed, so its methods can be
        // invoked as the WebView itself would invoke them.
        WebViewClient client = shadowOf(web).getWebViewClient();

        String inside = Urls.BASE_URL + "help/faq"; // 127.0.0.1 is in the app's allow_hosts
        // An allowed host returns true yet is loaded again into the same view by the client. That
        // is why the last loaded URL becomes this page, the SDK header is attached, and no
        // activity is started.
        assertTrue(client.shouldOverrideUrlLoading(web, inside));
        assertEquals(inside, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("Telsanor-Sdk"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A host outside the list also returns true, but the view keeps the previous URL and the
        // link goes to an outside activity whose intent data is that URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/faq"));
        assertEquals(inside, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://www.example.com/faq", shadowOf(activity).getNextStartedActivity().getDataString());

        // the SDK's own links open its pages; with no app info every host is denied
        client.shouldOverrideUrlLoading(web, "telsanor://terms");
        assertTrue(UnityExample.runLooper(() -> ShadowDialog.getLatestDialog() instanceof DefaultWebViewDialog, 5000));
        // The terms link resolves to a policies page under BASE_URL, with the app id added as a
        // query parameter.
        assertEquals(Urls.BASE_URL + "policies/terms?app_id=101", shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        App app = AppManager.getInstance().getApp();
        // The app is cleared only for the one call and put back at once, so the shared AppManager
        // is not left without an app for the assertion below or for later tests.
        AppManager.getInstance().setApp(null);
        client.shouldOverrideUrlLoading(web, Urls.BASE_URL + "help/other");
        AppManager.getInstance().setApp(app);
        assertEquals(Urls.BASE_URL + "help/other", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailedImageLeavesTheChangePageOpenAndAFailedPageClosesIt() throws Exception {
        startApp();
        send(INITIALIZE);
        GuestToMemberWebViewDialog dialog = new GuestToMemberWebViewDialog(activity);
        dialog.show();
        WebView web = webView(dialog);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Only a code and a description are needed. Both callbacks get the same error object, so
        // the outcome depends on the request alone.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };

        // A failed image request that is not for the main frame leaves the dialog showing; the
        // same error on the main-frame page closes it.
        client.onReceivedError(web, request(Urls.BASE_URL + "images/none.png", false), error);
        assertTrue(dialog.isShowing());
        client.onReceivedError(web, request(Urls.GUEST_TO_MEMBER_URL, true), error);
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds a GET request with no headers, no redirect and no gesture; only the URL and the
     * main-frame flag vary between calls.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
