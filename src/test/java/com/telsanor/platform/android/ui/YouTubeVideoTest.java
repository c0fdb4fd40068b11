/*
 * Tests the YouTube player popup, opened either by a showYouTubeVideo message from Unity or
 * directly through NMYouTubeVideo. The player field holds the popup shown last, and view looks up
 * its children by resource id name, so a player must be shown before view is used. The tests check
 * the web view's loaded page and its JavaScript calls, the size toggle, closing, and docking at a
 * screen edge.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;

public class YouTubeVideoTest extends AppTest {
    private PopupWindow player;

    private View view(String id) {
        return player.getContentView().findViewById(ResUtils.getIdId(activity, id));
    }

    private PopupWindow showVideo() throws Exception {
        assertEquals("success", send("{\"function\":\"showYouTubeVideo\",\"params\":{\"videoWidth\":640,\"videoHeight\":360,\"videoID\":\"dQw4w9WgXcQ\"}}").getString("result"));
        // Keeps the popup in player for the view helper and returns it so the caller can check it.
        return player = latestPopup();
    }

    @Test
    public void playerShowsTheVideoAndItsControlsWork() throws Exception {
        startApp();
        send(INITIALIZE);

        assertTrue(showVideo().isShowing());
        WebView webView = (WebView) view("nextui_youtube_popup_webview");
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("videoId: 'dQw4w9WgXcQ'"));
        // This is the player's width before the size button, the baseline for the doubled width
        // checked below.
        int smallWidth = webView.getLayoutParams().width;

        view("nxtui_youtube_popup_btn_play_pause").performClick();
        // The play/pause button alternates, and each time it loads a JavaScript URL that calls
        // into the page.
        assertEquals("javascript:playVideo()", shadowOf(webView).getLastLoadedUrl());
        view("nxtui_youtube_popup_btn_play_pause").performClick();
        assertEquals("javascript:pauseVideo()", shadowOf(webView).getLastLoadedUrl());
        view("nxtui_youtube_popup_btn_screen_size").performClick();
        assertEquals(2 * smallWidth, webView.getLayoutParams().width, 1);
        view("nextui_youtube_popup_btn_close").performClick();
        assertFalse(player.isShowing());

        assertTrue(showVideo().isShowing());
        assertEquals("success", send("{\"function\":\"hideYouTubeVideo\",\"params\":{}}").getString("result"));
        assertFalse(player.isShowing());
    }

    private void touch(int action, int x, int y) {
        // Sends one event with no meta state to the control layout, which handles the dragging of
        // the player.
        view("nextui_youtube_popup_layout_control_main").dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void playerDockedAtAnEdgeShowsItsVideoWhenShownAgain() throws Exception {
        startApp();
        send(INITIALIZE);
        NMYouTubeVideo video = new NMYouTubeVideo(activity);
        video.show(640, 360, "dQw4w9WgXcQ");
        player = latestPopup();
        UnityExample.runLooper(() -> false, 200);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) player.getContentView().getRootView().getLayoutParams();
        // A point 5 px inside the window's top-left corner, in the same screen coordinates as the
        // window's own position.
        int x = place.x + 5, y = place.y + 5;

        // dragged past the left edge, it docks as an arrow tab
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x - 400, y);
        touch(MotionEvent.ACTION_MOVE, x - 400, y);
        // The release comes 400 px left of the start, well past the left edge.
        touch(MotionEvent.ACTION_UP, x - 400, y);
        assertEquals(View.VISIBLE, view("nextui_youtube_popup_btn_right_arrow").getVisibility());
        assertEquals(View.GONE, view("nextui_youtube_popup_webview").getVisibility());

        video.hide();
        // Hidden and shown again, the player must leave the docked state and show its video and
        // controls.
        video.show(640, 360, "dQw4w9WgXcQ");
        player = latestPopup();
        assertTrue(player.isShowing());
        assertEquals(View.VISIBLE, view("nextui_youtube_popup_webview").getVisibility());
        assertEquals(View.VISIBLE, view("nextui_youtube_popup_layout_control_main").getVisibility());
        assertEquals(View.GONE, view("nextui_youtube_popup_btn_right_arrow").getVisibility());
        video.hide();
    }
}
