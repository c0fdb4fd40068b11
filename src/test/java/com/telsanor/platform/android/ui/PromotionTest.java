/*
 * Exercises the promotions that Unity asks for with showPromotion and a promotion id. Each one
 * shows as a popup window. Promotions requested while one is open queue behind it and show one at
 * a time as each closes, fails or is skipped. view reads a child of a popup by resource id name,
 * and show asserts that the request succeeded. nextPopup is handed the popup that was latest
 * before, so it yields the one that follows.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;

public class PromotionTest extends AppTest {
    /**
     * The result type is inferred at each call, so a wrong type surfaces as a ClassCastException
     * at the caller.
     */
    private <T extends View> T view(PopupWindow popup, String id) {
        return popup.getContentView().findViewById(ResUtils.getIdId(activity, id));
    }

    private void show(String id) throws Exception {
        assertEquals("success", send("{\"function\":\"showPromotion\",\"params\":{\"promotionID\":\"" + id + "\"}}").getString("result"));
    }

    @Test
    public void promotionsShowAndTheirLinksAct() throws Exception {
        startApp();
        send(INITIALIZE);

        show("promo_banner");
        PopupWindow banner = nextPopup(latestPopup());
        assertTrue(view(banner, "nextui_promotion_layout_banner").isShown());
        // Tapping the banner image closes the banner and opens the video player popup.
        view(banner, "nextui_promotion_banner_image").performClick();
        PopupWindow video = nextPopup(banner);
        assertFalse(banner.isShowing());
        WebView webView = view(video, "nextui_youtube_popup_webview");
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("'stand-in-video'"));

        show("promo_cafe");
        PopupWindow cafe = nextPopup(video);
        view(cafe, "nextui_promotion_banner_image").performClick();
        // The cafe image starts an activity for its menu link instead of a player, and it also
        // closes its popup.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/menus/1"));
        assertFalse(cafe.isShowing());

        show("promo_fullscreen");
        PopupWindow fullscreen = nextPopup(cafe);
        assertTrue(view(fullscreen, "nextui_promotion_layout_fullscreen").isShown());
    }

    @Test
    public void anUnknownPromotionLetsTheNextOneShow() throws Exception {
        startApp();
        send(INITIALIZE);
        // This is taken before the requests, so nextPopup must land on the banner that comes
        // behind the unknown id.
        PopupWindow before = latestPopup();
        show("promo_unknown");
        show("promo_banner");
        assertTrue(view(nextPopup(before), "nextui_promotion_layout_banner").isShown());
    }

    @Test
    public void queuedPromotionsFollowAndNoMoreTodaySkipsOnlyThatOne() throws Exception {
        startApp();
        send(INITIALIZE);

        show("promo_weekend");
        PopupWindow weekend = nextPopup(latestPopup());
        show("promo_banner");
        // The banner waits while the weekend popup is open, so the weekend popup stays the latest
        // one for the whole 1.5 s.
        UnityExample.runLooper(() -> latestPopup() != weekend, 1500);
        assertSame(weekend, latestPopup());

        this.<CheckBox>view(weekend, "nextui_promotion_fullscreen_checkbox_nomore_today").setChecked(true);
        view(weekend, "nextui_promotion_fullscreen_btn_close").performClick();
        PopupWindow banner = nextPopup(weekend);
        view(banner, "nextui_promotion_banner_btn_close").performClick();
        assertFalse(banner.isShowing());

        show("promo_weekend");
        // Hidden for today, the weekend promotion is skipped, and nothing new shows within 1.5 s.
        UnityExample.runLooper(() -> latestPopup() != banner, 1500);
        assertSame(banner, latestPopup());
        show("promo_banner");
        PopupWindow later = nextPopup(banner);
        TelsanorSDK.getInstance().hidePromotion();
        assertFalse(later.isShowing());
    }

    @Test
    public void eachClosedOrFailedPromotionLetsTheNextQueuedOneShow() throws Exception {
        startApp();
        send(INITIALIZE);
        show("promo_fullscreen");
        PopupWindow fullscreen = nextPopup(latestPopup());
        show("promo_cafe");
        show("promo_banner");
        view(fullscreen, "nextui_promotion_fullscreen_btn_close").performClick();
        PopupWindow cafe = nextPopup(fullscreen);
        UnityExample.runLooper(() -> false, 500);
        view(cafe, "nextui_promotion_banner_btn_close").performClick();
        PopupWindow banner = nextPopup(cafe);

        // an id hidden for today is skipped, and an image that fails to load ends its promotion
        PreferenceUtil.getInstance().hideNoticeToday("promo_weekend");
        show("promo_weekend");
        show("promo_no_image");
        show("promo_cafe");
        view(banner, "nextui_promotion_banner_btn_close").performClick();
        // Reaching a popup after the banner shows that the queue got past the skipped and the
        // failed promotions to promo_cafe.
        nextPopup(banner);
    }

    @Test
    public void manyQueuedPromotionsDoNotBlockTheCaller() throws Exception {
        startApp();
        send(INITIALIZE);
        show("promo_banner");
        PopupWindow before = latestPopup();
        Thread caller = new Thread(() -> {
            for (int i = 0; i < 11; i++) {
                TelsanorSDK.getInstance().showPromotion("promo_cafe");
            }
        });
        // As a daemon, the caller cannot keep the JVM running if it stays blocked.
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        // Eleven requests queued from another thread must all return within 5 s rather than wait
        // for popups to close.
        assertFalse(caller.isAlive());
        nextPopup(before);
    }

    @Test
    public void aQueuedPromotionDoesNotShowAfterTheAppEnds() throws Exception {
        startApp();
        send(INITIALIZE);
        show("promo_fullscreen");
        PopupWindow fullscreen = nextPopup(latestPopup());
        show("promo_banner");
        app.pause().stop().destroy();
        app = null;
        UnityExample.runLooper(() -> latestPopup() != fullscreen, 1500);
        // The queued banner never appears, so the fullscreen popup stays the latest.
        assertSame(fullscreen, latestPopup());
    }
}
