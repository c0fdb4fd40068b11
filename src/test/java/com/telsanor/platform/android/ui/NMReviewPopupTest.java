package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NMReviewPopupTest extends AppTest {
    private static final String STORE_PAGE = "market://details?id=com.telsanor.platform.android";

    /** A popup's dim background stays while that popup is open, whatever other popups close, and goes with it. */
    @Test
    public void aPopupsBackgroundStaysUntilThatPopupCloses() throws Exception {
        startApp();
        send(INITIALIZE);
        NMPopup dimmed = new NMPopup(activity);
        dimmed.setPopupView(new View(activity));
        dimmed.open(true);
        NMBackgroundPopup background = NMPopupBackgroundManager.getInstance(activity).mBackgroundPopup;
        send("{\"function\":\"showReviewDialog\"}");
        latestPopup().dismiss();
        send("{\"function\":\"showReviewDialog\"}");
        latestPopup().getContentView().findViewById(ResUtils.getIdId(activity, "nextui_review_popup_btn_participate_next")).performClick();
        assertTrue(background.isLive());
        dimmed.open(true);
        dimmed.close();
        assertFalse(background.isLive());
    }

    @Test
    public void reviewOpensTheStorePageAndTheReviewPage() throws Exception {
        startApp();
        send(INITIALIZE);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("success", send("{\"function\":\"showReviewDialog\"}").getString("result"));
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(ResUtils.getIdId(activity, "nextui_review_popup_btn_rate_store")).performClick();
        assertEquals(STORE_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(popup.isShowing());

        // the web view dialog for callers: a choice first, then the store or the review page
        new ReviewWebViewDialog(activity).show();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(ResUtils.getIdId(activity, "com_telsanor_review_popup_btn1")).performClick();
        assertEquals(STORE_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
        choice.findViewById(ResUtils.getIdId(activity, "com_telsanor_review_popup_btn2")).performClick();
        assertFalse(choice.isShowing());
        UnityExample.runLooper(() -> ShadowDialog.getLatestDialog() instanceof ReviewWebViewDialog, 5000);
        assertEquals(Urls.BASE_URL + "review/example", shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
    }
}
