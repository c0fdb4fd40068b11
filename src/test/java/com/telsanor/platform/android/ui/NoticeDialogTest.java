/*
 * Drives the notice dialog that showNoticeDialog opens. It checks that the dialog steps through
 * the notices one at a time, that each banner opens its own link, and that no-more-today hides a
 * notice by storing a mark for today in shared preferences. A further test checks that an app set
 * to use the web view gets a dialog that loads the notice page instead.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ImageView;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppManager;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NoticeDialogTest extends AppTest {
    @Test
    public void showNoticeDialogShowsEachNoticeWithItsBannerAndLink() throws Exception {
        startApp();
        send(INITIALIZE);
        assertEquals("success", send("{\"function\":\"showNoticeDialog\"}").getString("result"));
        NoticeDialog dialog = waitDialog(NoticeDialog.class);
        assertNotNull(dialog);
        ImageView banner = dialog.findViewById(ResUtils.getIdId(activity, "bannerView"));
        // The banner image loads asynchronously, so the looper is run until a drawable is set, for
        // at most 10 s.
        assertTrue(UnityExample.runLooper(() -> banner.getDrawable() != null, 10000));
        banner.performClick();
        assertNull("the first notice has no link", shadowOf(activity).getNextStartedActivity());

        ((CheckBox) dialog.findViewById(ResUtils.getIdId(activity, "checkboxNomore"))).setChecked(true);
        dialog.findViewById(ResUtils.getIdId(activity, "buttonClose")).performClick();
        // Closing with a notice left moves the dialog on to that notice instead of dismissing it,
        // which is why it is still showing.
        UnityExample.runLooper(() -> dialog.isShowing(), 5000);
        assertTrue(dialog.isShowing());
        // The ticked box stored the mark for notice_event, the first notice.
        assertFalse(PreferenceUtil.getInstance().isShowNotice("notice_event"));
        dialog.findViewById(ResUtils.getIdId(activity, "bannerView")).performClick();
        assertEquals("https://www.example.com/notices/update", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(ResUtils.getIdId(activity, "buttonClose")).performClick();
        // The last notice has nothing after it, so this close dismisses the dialog.
        UnityExample.runLooper(() -> false, 500);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noMoreTodayHidesTheNoticeUntilTheDateChanges() throws Exception {
        startApp();
        send(INITIALIZE);
        TelsanorSDK.getInstance().showNoticeDialog(true);
        NoticeDialog first = waitDialog(NoticeDialog.class);
        ((CheckBox) first.findViewById(ResUtils.getIdId(activity, "checkboxNomore"))).setChecked(true);
        // Ticked and closed, the first notice is hidden for today and the dialog moves on; the
        // second close dismisses the dialog without hiding notice_update.
        first.findViewById(ResUtils.getIdId(activity, "buttonClose")).performClick();
        UnityExample.runLooper(() -> false, 300);
        first.findViewById(ResUtils.getIdId(activity, "buttonClose")).performClick();
        UnityExample.runLooper(() -> false, 300);

        // shown again: only the notice not hidden, and once that is hidden too, the "no notices" alert
        TelsanorSDK.getInstance().showNoticeDialog(true);
        NoticeDialog second = waitDialog(NoticeDialog.class);
        second.findViewById(ResUtils.getIdId(activity, "bannerView")).performClick();
        assertEquals("https://www.example.com/notices/update", shadowOf(activity).getNextStartedActivity().getDataString());
        ((CheckBox) second.findViewById(ResUtils.getIdId(activity, "checkboxNomore"))).setChecked(true);
        second.findViewById(ResUtils.getIdId(activity, "buttonClose")).performClick();
        UnityExample.runLooper(() -> false, 300);
        assertFalse(second.isShowing());
        TelsanorSDK.getInstance().showNoticeDialog(true);
        // With every notice hidden, the SDK shows a support AlertDialog with a message instead of
        // a NoticeDialog.
        assertTrue(UnityExample.runLooper(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog, 10000));
        assertEquals("등록된 공지가 없습니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // a mark from another day hides nothing
        activity.getSharedPreferences("com.telsanor.platform.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit().putString("showNotice_notice_event", "Jan 1, 2000").commit();
        // Only a mark for today hides a notice: notice_event, now marked with another day, shows
        // again, while notice_update, marked today, stays hidden.
        assertTrue(PreferenceUtil.getInstance().isShowNotice("notice_event"));
        assertFalse(PreferenceUtil.getInstance().isShowNotice("notice_update"));
    }

    @Test
    public void appAskingForTheWebViewGetsTheNoticePage() throws Exception {
        startApp();
        send(INITIALIZE);
        // Switching the app to the web view makes showNoticeDialog open NoticeWebViewDialog
        // instead of the native dialog.
        AppManager.getInstance().getApp().setUseNoticeWebview("Y");
        send("{\"function\":\"showNoticeDialog\"}");
        assertTrue(UnityExample.runLooper(() -> ShadowDialog.getLatestDialog() instanceof NoticeWebViewDialog, 10000));
        assertEquals(Urls.BASE_URL + "app/101/notices", shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
    }
}
