/*
 * Asks the SDK for the marquee notice and checks the popup it adds. The checks cover the text from
 * the server, that a translate animation starts on it, and that calling hide removes the popup.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;

public class MarqueeViewTest extends AppTest {
    @Test
    public void marqueeScrollsTheServersText() throws Exception {
        startApp();
        send(INITIALIZE);
        // The popup present before the call is kept so the wait can tell when a new one has been
        // added.
        PopupWindow before = latestPopup();

        TelsanorSDK.getInstance().showMarqueeNotice();
        PopupWindow[] marquee = new PopupWindow[1];
        // The one-element array lets the lambda store the popup it found, because a captured local
        // must be effectively final.
        assertTrue(UnityExample.runLooper(() -> (marquee[0] = latestPopup()) != before, 10000));
        TextView text = marquee[0].getContentView().findViewById(ResUtils.getIdId(activity, "text_view"));
        assertEquals("Server maintenance on Sunday 04:00", text.getText().toString());
        // The scrolling animation starts after the popup is shown, so it is waited for separately.
        assertTrue(UnityExample.runLooper(() -> text.getAnimation() instanceof TranslateAnimation, 5000));
        assertTrue(marquee[0].isShowing());

        // hidden while it has repeats left, it goes away
        ((MarqueeView) marquee[0].getContentView()).hide();
        assertTrue(UnityExample.runLooper(() -> !marquee[0].isShowing(), 3000));
    }
}
