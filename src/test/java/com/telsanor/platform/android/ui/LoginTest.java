/*
 * Covers each login route the chooser offers, each started from the Unity side's login request and
 * ending in a reply that reports an opened session or a failure. Google and Facebook sign-ins are
 * completed by answering the activity they start through Robolectric. The web login posts the form
 * and follows its redirect, and persistence is checked by stopping and restarting the app. Helpers
 * inherited from AppTest open the chooser, tap views and read replies, so most tests are a chain
 * of taps followed by one assertion on the next reply.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.TelsanorSDKCore;
import com.telsanor.platform.android.base.NMRequestCode;
import com.telsanor.platform.android.helper.GoogleSDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The login chooser and each way of logging in, from Unity's "login" request. */
public class LoginTest extends AppTest {

    /** Hands the started activity's result back to the start activity, as Android does. */
    private void answerStartedActivity(int resultCode) {
        // Consumes the next recorded startActivityForResult. The assertion fails if the tap
        // started nothing.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // The started intent is sent back as result data only for RESULT_OK; other codes carry
        // null data, as a cancelled activity returns none.
        shadowOf(activity).receiveResult(started.intent, resultCode, resultCode == Activity.RESULT_OK ? started.intent : null);
    }

    @Test
    public void accountLoginChecksFieldsThenOpensASessionThatTheNextStartRestores() throws Exception {
        tap(openChooser(), "nextui_login_popup_btn_nextmove");
        Dialog popup = waitDialog(NMLoginNextmovePopup.class);
        tap(popup, "nextui_login_nextmove_popup_btn_login");
        // With both fields empty, the message names the missing id, so the id is checked ahead of
        // the password.
        assertEquals(string("nextui_popup_empty_id"), popupMessage());

        submit(popup, "tester01", "test1234");
        assertOpened(reply(), "nextmove");
        // The password must not appear in any captured log message from the login.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("test1234")));

        // After a full stop and start, initialize answers autoLogin with the stored account, which
        // shows the session outlived the restart.
        stopApp();
        startApp();
        JSONObject auto = send(INITIALIZE);
        assertEquals("autoLogin", auto.getString("function"));
        assertEquals("tester01", auto.getJSONObject("params").getJSONObject("user").getString("login_id"));
    }

    @Test
    public void signUpOpensASessionForTheNewAccount() throws Exception {
        tap(openChooser(), "nextui_login_popup_btn_nextmove");
        tap(waitDialog(NMLoginNextmovePopup.class), "nextui_login_nextmove_popup_btn_signup");
        Dialog signup = waitDialog(NMSignupPopup.class);
        // The time-based suffix keeps the new id unused across runs, and the email reuses it so it
        // is new as well.
        String id = "new" + System.nanoTime() % 100000000;
        type(signup, "nextui_signup_popup_et_id", id);
        type(signup, "nextui_signup_popup_et_pw", "secret99");
        type(signup, "nextui_signup_popup_et_pw_valid", "secret99");
        type(signup, "nextui_signup_popup_et_email", id + "@example.com");
        tap(signup, "nextui_signup_popup_btn_signup");
        JSONObject reply = reply();
        assertOpened(reply, "nextmove");
        // The reply carries the newly created login id, not a previous account's.
        assertEquals(id, reply.getJSONObject("params").getJSONObject("user").getString("login_id"));
    }

    @Test
    public void findAccountSendsTheMailAndCloseAnswersLogin() throws Exception {
        LoginDialog chooser = openChooser();
        tap(chooser, "nextui_login_popup_btn_nextmove");
        Dialog login = waitDialog(NMLoginNextmovePopup.class);
        tap(login, "nextui_login_nextmove_popup_btn_search_pw");
        Dialog search = waitDialog(NMSearchPWPopup.class);
        type(search, "nextui_search_pw_popup_et_email", "tester01@example.com");
        tap(search, "nextui_search_pw_popup_btn_confirmation");
        assertEquals(string("nextui_search_pw_popup_send_email"), popupMessage());

        // The login popup is dismissed by hand before the chooser's close button is tapped.
        login.dismiss();
        tap(chooser, "nextui_login_popup_close");
        JSONObject reply = reply();
        // Closing the chooser without logging in answers the request with failure and names the
        // close click as the function.
        assertEquals("failure", reply.getString("result"));
        assertEquals("LoginDialog.close.click()", reply.getString("function"));
    }

    @Test
    public void guestLoginStartsAfterTheConfirmPopup() throws Exception {
        startApp();
        send(INITIALIZE);
        // The guest flow and its checks live in the inherited loginGuest helper.
        loginGuest();
    }

    @Test
    public void naverLogin() throws Exception {
        tap(openChooser(), "nextui_login_popup_btn_naver");
        // The tap alone leads to an opened session; no activity result is answered.
        assertOpened(reply(), "naver");
    }

    @Test
    public void googleLoginFailsWhenCancelledAndSucceedsThroughTheActivityResult() throws Exception {
        tap(openChooser(), "nextui_login_popup_btn_google");
        // A cancelled result with no data must come back as a session failure.
        answerStartedActivity(Activity.RESULT_CANCELED);
        assertEquals("sessionCallback.onFailure", reply().getString("function"));

        // The first attempt ended, so the chooser is opened again through the SDK before the OK
        // result is tried.
        TelsanorSDK.getInstance().showLoginDialog();
        tap(waitDialog(LoginDialog.class), "nextui_login_popup_btn_google");
        answerStartedActivity(Activity.RESULT_OK);
        assertOpened(reply(), "google");
    }

    /** After a Google sign-in, a restart shows no sign-in screen and a new login signs in again. */
    @Test
    public void googleLoginAgainAfterASignInAndARestart() throws Exception {
        tap(openChooser(), "nextui_login_popup_btn_google");
        answerStartedActivity(Activity.RESULT_OK);
        assertOpened(reply(), "google");

        // Cycling the activity through pause, stop, restart and resume must not start the sign-in
        // request again; any other started activity, or none, is accepted.
        app.pause().stop().restart().resume();
        ShadowActivity.IntentForResult newest = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(newest == null || newest.requestCode != NMRequestCode.GOOGLE_SDK_HELPER_GET_TOKEN); // the sign-in screen

        markSeen();
        TelsanorSDK.getInstance().showLoginDialog();
        tap(waitDialog(LoginDialog.class), "nextui_login_popup_btn_google");
        answerStartedActivity(Activity.RESULT_OK);
        assertOpened(reply(), "google");
    }

    /** Revoking while unconnected, a cancelled resolution and the error dialog's button each report failure. */
    @Test
    public void googleFailuresReachTheCaller() throws Exception {
        startApp();
        send(INITIALIZE);
        boolean[] failed = new boolean[1];
        // Revoking with no connected client must report failure before the call returns, because
        // the flag is read right after it.
        GoogleSDKHelper.revokeAccess(new TelsanorSDKCore.UnregisterCallback() {
            public void onSuccess() {
            }

            public void onFailure(TelsanorException exception) {
                failed[0] = true;
            }
        });
        assertTrue(failed[0]);

        // Each error request code is answered with RESULT_CANCELED and no data. The chooser is
        // shown again on each pass because the previous attempt has ended, and every pass must end
        // in a failure reply.
        for (int request : new int[] {NMRequestCode.GOOGLE_SDK_HELPER_RESOLVE_ERROR, NMRequestCode.GOOGLE_SDK_HELPER_ERROR}) {
            tap(showChooser(), "nextui_login_popup_btn_google");
            TelsanorSDK.getInstance().onActivityResult(request, Activity.RESULT_CANCELED, null);
            assertEquals("sessionCallback.onFailure", reply().getString("function"));
        }
    }

    @Test
    public void facebookLoginThroughTheActivityResult() throws Exception {
        // Only the OK path is checked for this route.
        tap(openChooser(), "nextui_login_popup_btn_facebook");
        answerStartedActivity(Activity.RESULT_OK);
        assertOpened(reply(), "facebook");
    }

    @Test
    public void webLoginOnTheLoginPageOpensTheSessionOfTheAccount() throws Exception {
        startApp();
        send(INITIALIZE);
        markSeen();
        TelsanorSDK.getInstance().showAuthDialog(TelsanorAuthType.nextmove);
        Dialog dialog = waitDialog(AuthWebViewDialog.class);
        // A wrong password gives no redirect, so post returns null.
        assertNull(post(dialog, "uid=tester01&pwd=wrong"));
        String to = post(dialog, "uid=tester01&pwd=test1234");
        redirect(dialog, to);
        JSONObject reply = reply();
        assertOpened(reply, "nextmove");
        JSONObject user = reply.getJSONObject("params").getJSONObject("user");
        assertEquals("tester01", user.getString("login_id"));
        // The redirect target is the SDK's token scheme followed by the session's user token, so
        // the token in the reply must match the one in the redirect.
        assertEquals("telsanor://token=" + user.getString("user_token"), to);
    }
}
