/*
 * Checks that inviteApp turns the server's invite text into an intent for each platform: an SMS
 * compose intent, an ACTION_SEND email, or a Facebook invite that carries the link and an image.
 * The helper sends the request and then polls for the started activity, because the intent appears
 * only after the server message arrives.
 */
package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telsanor.example.UnityExample;

import org.junit.Test;

public class InvitationTest extends AppTest {
    private Intent invite(String platform) throws Exception {
        assertEquals("success", send("{\"function\":\"inviteApp\",\"params\":{\"platform\":\"" + platform + "\"}}").getString("result"));
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it took from the queue; polling is
        // needed because the activity starts some time after send returns.
        UnityExample.runLooper(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return started[0];
    }

    @Test
    public void inviteAppSendsTheServersMessageBySmsEmailOrAppInvite() throws Exception {
        startApp();
        send(INITIALIZE);
        Intent sms = invite("sms");
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Join me in Telsanor Example: https://www.example.com/invite", sms.getStringExtra("sms_body"));
        Intent email = invite("email");
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Play with me", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me in Telsanor Example: https://www.example.com/invite", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        assertEquals("invite https://www.example.com/invite (image " + UnityExample.server.baseUrl() + "images/viral.png)", invite("facebook").getStringExtra("content"));

        assertThrows(IllegalArgumentException.class, () -> TelsanorSDK.getInstance().invitaion("line"));
    }
}
