/*
 * Sends the showHelpDialog request through the app's message entry point and checks the dialog it
 * opens. The checks cover the URL its web view loaded, the SDK header sent with that load, and
 * that the header's close button dismisses the dialog.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.net.Urls;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class CSWebViewDialogTest extends AppTest {
    @Test
    public void showHelpDialogLoadsTheCSPageWithTheSdkHeader() throws Exception {
        startApp();
        send(INITIALIZE);
        assertEquals("success", send("{\"function\":\"showHelpDialog\"}").getString("result"));
        // The dialog appears only after the request is handled on the main looper, so the looper
        // is pumped for up to ten seconds until the newest dialog is a CSWebViewDialog; the cast
        // below relies on this wait.
        assertTrue(UnityExample.runLooper(() -> ShadowDialog.getLatestDialog() instanceof CSWebViewDialog, 10000));
        CSWebViewDialog dialog = (CSWebViewDialog) ShadowDialog.getLatestDialog();
        ShadowWebView web = shadowOf(webView(dialog));
        assertEquals(Urls.BASE_URL + "help/example", web.getLastLoadedUrl());
        // Only the header's prefix up to the semicolon is fixed, so startsWith is used instead of
        // equality.
        assertTrue(web.getLastAdditionalHttpHeaders().get("Telsanor-Sdk").startsWith("sdk/1.2.45; "));

        dialog.getHeaderView().getCloseButton().performClick();
        assertFalse(dialog.isShowing());
    }
}
