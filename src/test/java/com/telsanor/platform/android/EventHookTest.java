package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.telsanor.example.UnityExample;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EventHookTest extends AppTest {
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void eventHookRunsTheServersHookOnlyOnceWhenSoMarked() throws Exception {
        startApp();
        send("{\"function\":\"initialize\",\"params\":{\"permissions\":[]}}");
        PopupWindow before = latestPopup();

        assertEquals("success", send("{\"function\":\"eventHook\",\"params\":{\"eventName\":\"first_login\"}}").getString("result"));
        assertTrue(UnityExample.runLooper(() -> latestPopup() != before && latestPopup().isShowing(), 10000));
        PopupWindow promotion = latestPopup();
        TelsanorSDK.getInstance().hidePromotion();

        assertEquals("success", send("{\"function\":\"eventHook\",\"params\":{\"eventName\":\"first_login\"}}").getString("result"));
        UnityExample.runLooper(() -> latestPopup() != promotion, 2000);
        assertSame(promotion, latestPopup());
    }
}
