/*
 * Tests the floating help icon that showNextUI adds: dragging it, the position it saves, and the
 * menu a tap opens. Window positions are read from the layout params of the popup's root view, and
 * touches are dispatched straight to the icon view. The tap helper clicks a menu button, waits for
 * the expected dialog and dismisses it so the next button can be tried on the same menu.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.net.TelsanorSDKUrls;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NMHelpUIIconPopupTest extends AppTest {
    /**
     * The popup's root view holds WindowManager.LayoutParams, whose x and y are the window's
     * position on screen.
     */
    private static WindowManager.LayoutParams place(PopupWindow window) {
        return (WindowManager.LayoutParams) window.getContentView().getRootView().getLayoutParams();
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time and event time are both the current uptime, and meta state is zero, so each
        // call is a single plain touch event.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Returns the dismissed dialog so callers can still inspect what its web view loaded.
     */
    private Dialog tap(PopupWindow menu, String button, Class<?> dialogType) throws Exception {
        menu.getContentView().findViewById(ResUtils.getIdId(activity, button)).performClick();
        assertTrue(UnityExample.runLooper(() -> dialogType.isInstance(ShadowDialog.getLatestDialog()), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return dialog;
    }

    @Test
    public void nextUIIconDragsKeepsItsPlaceAndOpensTheHelpMenu() throws Exception {
        startApp();
        send(INITIALIZE);
        assertEquals("success", send("{\"function\":\"showNextUI\"}").getString("result"));
        PopupWindow iconWindow = latestPopup();
        View icon = iconWindow.getContentView().findViewById(ResUtils.getIdId(activity, "nextui_help_ui_iv_icon"));
        // The start position is read before any touch, and every later offset is relative to it.
        int x = place(iconWindow).x, y = place(iconWindow).y;

        // dragged to the right and down, it snaps to the right side and keeps that place
        touch(icon, MotionEvent.ACTION_DOWN, x + 5, y + 5);
        touch(icon, MotionEvent.ACTION_MOVE, x + 305, y + 105);
        touch(icon, MotionEvent.ACTION_MOVE, x + 305, y + 105);
        touch(icon, MotionEvent.ACTION_UP, x + 305, y + 105);
        // The condition is never true, so the looper runs the full second, letting posted snapping
        // and saving finish before the saved position is read.
        UnityExample.runLooper(() -> false, 1000);
        Point kept = PreferenceUtil.getInstance().getNextUIPosition(activity, new Point());
        assertEquals(y + 100, kept.y);
        assertTrue(kept.x > x);
        send("{\"function\":\"hideNextUI\"}");
        assertFalse(iconWindow.isShowing());
        // Shown again after hiding, the icon must sit at the saved y.
        send("{\"function\":\"showNextUI\"}");
        iconWindow = latestPopup();
        assertEquals(kept.y, place(iconWindow).y);

        // a tap takes the icon to the top and opens the help menu
        icon = iconWindow.getContentView().findViewById(ResUtils.getIdId(activity, "nextui_help_ui_iv_icon"));
        // Down and up at the same point make a tap, not a drag.
        touch(icon, MotionEvent.ACTION_DOWN, place(iconWindow).x + 5, kept.y + 5);
        touch(icon, MotionEvent.ACTION_UP, place(iconWindow).x + 5, kept.y + 5);
        PopupWindow iconShown = iconWindow;
        // The menu is a new popup, so the wait ends when the latest popup is no longer the icon
        // window.
        assertTrue(UnityExample.runLooper(() -> latestPopup() != iconShown, 5000));
        PopupWindow menu = latestPopup();
        tap(menu, "nextui_help_ui_cs", CSWebViewDialog.class);
        Dialog myInfo = tap(menu, "nextui_help_ui_my_info", MyInfoWebViewDialog.class);
        // The my-info page is the fixed URL followed by the stored user id.
        assertEquals(TelsanorSDKUrls.MY_INFO_URL + PreferenceUtil.getInstance().getUserId(), shadowOf(webView(myInfo)).getLastLoadedUrl());
        tap(menu, "nextui_help_ui_notice", NoticeDialog.class);
        menu.getContentView().findViewById(ResUtils.getIdId(activity, "nextui_help_ui_community")).performClick();
        // The community button opens its page in an outside activity instead of a dialog.
        assertEquals("https://m.cafe.naver.com/cafes/1002", shadowOf(activity).getNextStartedActivity().getDataString());
        // the menu stays centred when the device turns
        assertEquals(160, NMReviewPopupTest.centreX(menu), 1);
        NMReviewPopupTest.rotateWithBarOnLeft();
        assertEquals(259, NMReviewPopupTest.centreX(menu), 1);
        menu.getContentView().findViewById(ResUtils.getIdId(activity, "nextui_help_ui_close")).performClick();
        assertFalse(menu.isShowing());

        // Hiding must also remove the icon window, even after the menu was used.
        send("{\"function\":\"hideNextUI\"}");
        assertFalse(iconWindow.isShowing());
    }
}
