/*
 * Sends the eventHook request through the Unity bridge and watches the promotion popups it shows.
 * The first test sends the same event twice and expects the second call to leave the first popup
 * as the latest. The second test runs a hook while no activity is current, then checks that the
 * next event still shows its own popup.
 */
package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.PopupWindow;

import com.telsanor.example.UnityExample;

import org.junit.Test;

public class EventHookTest extends AppTest {
    @Test
    public void eventHookRunsTheServersHookOnlyOnceWhenSoMarked() throws Exception {
        startApp();
        send(INITIALIZE);
        PopupWindow before = latestPopup();

        assertEquals("success", send("{\"function\":\"eventHook\",\"params\":{\"eventName\":\"first_login\"}}").getString("result"));
        PopupWindow promotion = nextPopup(before);
        TelsanorSDK.getInstance().hidePromotion();

        assertEquals("success", send("{\"function\":\"eventHook\",\"params\":{\"eventName\":\"first_login\"}}").getString("result"));
        // Waits up to 2000 ms for any new popup; the wait ends early only if one appears, so
        // running out of time is the passing case here.
        UnityExample.runLooper(() -> latestPopup() != promotion, 2000);
        assertSame(promotion, latestPopup());
    }

    /** Hooks of an event with no current screen do not run in place of the next event's. */
    @Test
    public void hooksWithNoScreenDoNotRunForTheNextEvent() throws Exception {
        startApp();
        send(INITIALIZE);
        PopupWindow before = latestPopup();
        // With no current activity the stage_clear hook has no screen to show on, and its reply is
        // taken before the activity comes back.
        GlobalApplication.setCurrentActivity(null);
        markSeen();
        EventHookHelper.hook("stage_clear");
        reply("eventHook");
        GlobalApplication.setCurrentActivity(activity);

        send("{\"function\":\"eventHook\",\"params\":{\"eventName\":\"first_login\"}}");
        nextPopup(before);
    }
}
