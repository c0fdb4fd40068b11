/*
 * Checks that link and image shares sent to Facebook start a com.facebook.SHARE activity for
 * result, whose content extra describes what was shared.
 */
package com.telsanor.platform.android.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;

import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.TelsanorPlatform;
import com.telsanor.platform.android.TelsanorSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FacebookShareTest extends AppTest {
    @Test
    public void linkAndImageReachTheFacebookShare() throws Exception {
        startApp();
        send(INITIALIZE);

        TelsanorSDK.getInstance().shareLinkURL(Uri.parse("https://www.example.com/invite"), TelsanorPlatform.FACEBOOK);
        // Shares start an activity for result, so the intent is read from the for-result queue and
        // not from the plain started-activity queue.
        ShadowActivity.IntentForResult link = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.SHARE", link.intent.getAction());
        assertEquals("link https://www.example.com/invite", link.intent.getStringExtra("content"));

        TelsanorSDK.getInstance().shareImage(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), TelsanorPlatform.FACEBOOK);
        // The content names the image by its size, 8x6, taken from the bitmap created above.
        assertEquals("photos [8x6 image]", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("content"));
    }
}
