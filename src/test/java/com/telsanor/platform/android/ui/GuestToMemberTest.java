package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.User;

import org.json.JSONObject;
import org.junit.Test;

/** J7: a guest turns member through the web page that telsanor://change-member opens. */
public class GuestToMemberTest extends AppTest {
    @Test
    public void theGuestBecomesAMemberOnTheChangePageAndKeepsItsUserId() throws Exception {
        startApp();
        send(INITIALIZE);
        JSONObject guest = loginGuest();

        TelsanorSDK.getInstance().sendCS();
        Dialog cs = waitDialog(CSWebViewDialog.class);
        redirect(cs, link(cs, "telsanor://change-member"));
        Dialog change = waitDialog(GuestToMemberWebViewDialog.class);
        String id = "member" + System.nanoTime() % 100000000;
        redirect(change, post(change, "uid=" + id + "&pwd=secret99&email=" + id + "%40example.com"));
        UnityExample.runLooper(() -> !change.isShowing(), 10000);

        User user = TelsanorSDK.session.getUser();
        assertEquals(guest.getString("user_id"), user.getUserId());
        assertEquals(id, user.getLoginId());
        assertEquals("nextmove", user.getAuthType());
        assertEquals(guest.getString("user_token"), PreferenceUtil.getInstance().getUserToken());
    }
}
