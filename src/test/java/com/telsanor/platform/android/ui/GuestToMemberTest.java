package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.base.util.PreferenceUtil;

import org.junit.Test;

/** J7: a guest turns member through the web page that telsanor://change-member opens. */
public class GuestToMemberTest extends AppTest {
    @Test
    public void theAccountTheChangePageReturnsBecomesTheSession() throws Exception {
        startApp();
        send(INITIALIZE);
        loginGuest();

        TelsanorSDK.getInstance().sendCS();
        redirect(waitDialog(CSWebViewDialog.class), "telsanor://change-member");
        Dialog change = waitDialog(GuestToMemberWebViewDialog.class);
        String token = testerLogin().getString("user_token");
        redirect(change, "telsanor://token=" + token + "&autoLogin=Y");
        UnityExample.runLooper(() -> !change.isShowing(), 10000);

        assertEquals("tester01", TelsanorSDK.session.getUser().getLoginId());
        assertEquals(token, PreferenceUtil.getInstance().getUserToken());
    }
}
