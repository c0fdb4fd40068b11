/*
 * Checks the review popup that a showReviewDialog message from Unity opens, and the dim background
 * that popups share. Each test starts the app, sends INITIALIZE, then drives popups through their
 * buttons and reads the results from window layout parameters, started intents and the latest
 * dialog. rotateWithBarOnLeft calls the SDK's registered rotation listeners itself, so the code
 * that repositions popups on a turn runs without a real sensor, and centreX then reads where the
 * popup window sits.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.WindowVisibleDisplayFrame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NMReviewPopupTest extends AppTest {
    private static final String STORE_PAGE = "market://details?id=com.telsanor.platform.android";

    /**
     * Turns the 320x470 display to landscape with a 48 px navigation bar on the left, so the frame
     * is 422 wide from 48 with its centre at 259, and tells the SDK as its orientation listener does.
     */
    @SuppressWarnings("unchecked")
    static void rotateWithBarOnLeft() throws Exception {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRotation(Surface.ROTATION_270);
        display.setRealWidth(470);
        display.setRealHeight(320);
        display.setWidth(422);
        display.setHeight(320);
        // The listener list is a private static field, so it is read by reflection with a null
        // instance.
        Field listeners = WindowVisibleDisplayFrame.class.getDeclaredField("mRotationListeners");
        listeners.setAccessible(true);
        // Iterating over a copy keeps the loop valid even if a listener adds or removes a listener
        // while it is being called.
        for (WindowVisibleDisplayFrame.RotationListener listener : new ArrayList<>((List<WindowVisibleDisplayFrame.RotationListener>) listeners.get(null))) {
            listener.onOrientationChanged(270, Surface.ROTATION_270);
        }
        // The condition never holds, so only the 200 ms limit ends the wait, which gives posted
        // repositioning work time to run.
        UnityExample.runLooper(() -> false, 200);
    }

    /** Where a popup's centre is across the screen. */
    static int centreX(PopupWindow popup) {
        // A PopupWindow puts its content inside a root view whose layout parameters are the
        // window's own, so x is the window's left edge on screen.
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // Integer halving can be off by one for odd widths, which is why callers compare with a
        // tolerance of 1.
        return place.x + popup.getContentView().getWidth() / 2;
    }

    @Test
    public void reviewStaysCentredWhenTheDeviceTurns() throws Exception {
        startApp();
        send(INITIALIZE);
        assertEquals("success", send("{\"function\":\"showReviewDialog\"}").getString("result"));
        PopupWindow popup = latestPopup();
        UnityExample.runLooper(() -> false, 200);
        // On the unturned 320 px wide display, a centred popup has its centre at 320 / 2 = 160.
        assertEquals(160, centreX(popup), 1);
        rotateWithBarOnLeft();
        assertEquals(259, centreX(popup), 1);
    }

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
        // The two review popups close in two different ways, by dismiss and by the
        // participate-next button, and neither may take the background with it.
        latestPopup().dismiss();
        send("{\"function\":\"showReviewDialog\"}");
        latestPopup().getContentView().findViewById(ResUtils.getIdId(activity, "nextui_review_popup_btn_participate_next")).performClick();
        assertTrue(background.isLive());
        // Opening the already open popup again must not call for a second close: the single close
        // below removes the background.
        dimmed.open(true);
        dimmed.close();
        assertFalse(background.isLive());
    }

    @Test
    public void reviewOpensTheStorePageAndTheReviewPage() throws Exception {
        startApp();
        send(INITIALIZE);
        Application application = RuntimeEnvironment.getApplication();
        assertEquals("success", send("{\"function\":\"showReviewDialog\"}").getString("result"));
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(ResUtils.getIdId(activity, "nextui_review_popup_btn_rate_store")).performClick();
        // getNextStartedActivity takes the next intent from the queue, so each check sees only the
        // activity its own click started.
        assertEquals(STORE_PAGE, shadowOf(application).getNextStartedActivity().getDataString());
        assertFalse(popup.isShowing());

        // the web view dialog for callers: a choice first, then the store or the review page
        new ReviewWebViewDialog(activity).show();
        // Right after show, the latest dialog is the choice and not the web view dialog, which
        // appears only after the second button.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(ResUtils.getIdId(activity, "com_telsanor_review_popup_btn1")).performClick();
        assertEquals(STORE_PAGE, shadowOf(application).getNextStartedActivity().getDataString());
        choice.findViewById(ResUtils.getIdId(activity, "com_telsanor_review_popup_btn2")).performClick();
        assertFalse(choice.isShowing());
        UnityExample.runLooper(() -> ShadowDialog.getLatestDialog() instanceof ReviewWebViewDialog, 5000);
        assertEquals(Urls.BASE_URL + "review/example", shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
    }
}
