/*
 * Opens the exit dialog through the showExitDialog request and checks its three controls. The
 * banner and the go-page button each start an activity whose data URL is asserted, and the exit
 * button finishes the host activity.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExitDialogTest extends AppTest {
    @Test
    public void showExitDialogShowsThePromotionBannerAndItsButtonsReachTheirResults() throws Exception {
        startApp();
        send(INITIALIZE);
        assertEquals("success", send("{\"function\":\"showExitDialog\"}").getString("result"));
        assertTrue(UnityExample.runLooper(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog, 10000));
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        ImageView banner = dialog.findViewById(ResUtils.getIdId(activity, "nextui_exit_popup_img_banner"));
        // The banner image arrives asynchronously, so the looper is pumped for up to ten seconds
        // until a drawable is set before the banner is clicked.
        assertTrue(UnityExample.runLooper(() -> banner.getDrawable() != null, 10000));

        banner.performClick();
        assertEquals("https://www.example.com/community", shadowOf(activity).getNextStartedActivity().getDataString());
        // getNextStartedActivity consumes the intent it returns, so each assertion sees only the
        // activity started by the control just clicked.
        dialog.findViewById(ResUtils.getIdId(activity, "nextui_exit_popup_btn_go_page")).performClick();
        assertEquals(Urls.NEXTUI_COMMUNITY_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(ResUtils.getIdId(activity, "nextui_exit_popup_btn_exit")).performClick();
        // The exit button ends the host activity itself; the check is that it is finishing.
        assertTrue(activity.isFinishing());
    }
}
