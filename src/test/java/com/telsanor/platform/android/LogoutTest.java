/*
 * Covers three logout paths: a Unity logout after a Naver login, a logout link inside the help web
 * dialog, and a guest's refused logout. Each test checks both the Unity reply and the state left
 * behind: the provider token, the saved user token, whether the server still accepts the old
 * token, or the static session.
 */
package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.nhn.android.naverlogin.OAuthLogin;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.ui.CSWebViewDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Logout from Unity and from a web page; a guest can't log out. */
public class LogoutTest extends AppTest {

    @Test
    public void unityLogoutSignsOutOfTheProviderAndTheServer() throws Exception {
        tap(openChooser(), "nextui_login_popup_btn_naver");
        // The user token is kept from the login reply so the server can be asked about it after
        // the logout.
        String token = reply().getJSONObject("params").getJSONObject("user").getString("user_token");

        JSONObject closed = send("{\"function\":\"logout\"}");
        assertEquals("sessionCallback.onSessionClosed", closed.getString("function"));
        assertNull(OAuthLogin.getInstance().getAccessToken(activity));
        assertEquals("", PreferenceUtil.getInstance().getUserToken());
        // The server must now reject the old token with code 401, which shows the logout reached
        // the server and not only local storage.
        assertEquals(401, server("get_user?api_key=telsanor-example-key&token=" + token, null).getInt("code"));
    }

    @Test
    public void webLogoutLogsOutForTheHelpUi() throws Exception {
        loginTester();
        markSeen();
        TelsanorSDK.getInstance().sendCS();
        Dialog cs = waitDialog(CSWebViewDialog.class);
        redirect(cs, link(cs, "telsanor://logout"));
        assertEquals("helpUILogout", reply().getString("function"));
        assertNull(TelsanorSDK.session);
    }

    /** The refusal is answered, so the request after it runs too. */
    @Test
    public void aGuestCannotLogOut() throws Exception {
        startApp();
        send(INITIALIZE);
        loginGuest();

        assertEquals("sessionCallback.onFailure", send("{\"function\":\"logout\"}").getString("function"));
        assertEquals("게스트 계정은 로그아웃 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNotNull(TelsanorSDK.session);
        assertEquals("hideNextUI", send("{\"function\":\"hideNextUI\"}").getString("function"));
    }
}
