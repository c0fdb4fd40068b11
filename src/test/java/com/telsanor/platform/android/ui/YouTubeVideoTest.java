package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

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
        return player = latestPopup();
    }

    @Test
    public void playerShowsTheVideoAndItsControlsWork() throws Exception {
        startApp();
        send(INITIALIZE);

        assertTrue(showVideo().isShowing());
        WebView webView = (WebView) view("nextui_youtube_popup_webview");
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("videoId: 'dQw4w9WgXcQ'"));
        int smallWidth = webView.getLayoutParams().width;

        view("nxtui_youtube_popup_btn_play_pause").performClick();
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
}
