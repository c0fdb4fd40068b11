/*
 * Runs a guest through the conversion flow. It logs in a guest, opens the CS dialog, follows its
 * change-member link into the conversion dialog, posts a new account and follows the redirect the
 * post returns. The two tests differ only in the autoLogin value forced into that redirect. Both
 * expect the guest's user id to survive, and they differ on whether a token is kept in
 * preferences.
 */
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

/** A guest turns member through the web page that telsanor://change-member opens. */
public class GuestToMemberTest extends AppTest {
    @Test
    public void theGuestBecomesAMemberOnTheChangePageAndKeepsItsUserId() throws Exception {
        JSONObject guest = change("Y");
        User user = TelsanorSDK.session.getUser();
        assertEquals(guest.getString("user_id"), user.getUserId());
        assertEquals("nextmove", user.getAuthType());
        // With autoLogin Y, the guest's token is the one persisted in preferences.
        assertEquals(guest.getString("user_token"), PreferenceUtil.getInstance().getUserToken());
    }

    @Test
    public void withoutAutoLoginTheNewMemberIsNotRemembered() throws Exception {
        JSONObject guest = change("N");
        assertEquals(guest.getString("user_id"), TelsanorSDK.session.getUser().getUserId());
        // With N, the member session still has the guest's id but no token is stored.
        assertEquals("", PreferenceUtil.getInstance().getUserToken());
    }

    /** Logs in a guest and turns it member on the change page, whose redirect asks autoLogin so. */
    private JSONObject change(String autoLogin) throws Exception {
        startApp();
        send(INITIALIZE);
        JSONObject guest = loginGuest();

        TelsanorSDK.getInstance().sendCS();
        Dialog cs = waitDialog(CSWebViewDialog.class);
        redirect(cs, link(cs, "telsanor://change-member"));
        Dialog change = waitDialog(GuestToMemberWebViewDialog.class);
        // The time-derived suffix, below 100000000, keeps the login id and email unused between
        // runs, so the server does not refuse them as taken.
        String id = "member" + System.nanoTime() % 100000000;
        String to = post(change, "uid=" + id + "&pwd=secret99&email=" + id + "%40example.com");
        // The redirect from the post is rewritten so each test chooses autoLogin regardless of
        // what the page returned. The wait's result is not asserted; the login id check below
        // shows the conversion finished.
        redirect(change, to.replace("autoLogin=Y", "autoLogin=" + autoLogin));
        UnityExample.runLooper(() -> !change.isShowing(), 10000);
        assertEquals(id, TelsanorSDK.session.getUser().getLoginId());
        return guest;
    }
}
