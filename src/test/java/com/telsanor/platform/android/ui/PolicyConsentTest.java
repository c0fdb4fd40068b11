/*
 * Checks the consent gate in front of login: with the stored agreement and its time removed, a
 * login request from Unity opens the policy dialog, whose two web views load the terms and privacy
 * pages for app 101.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.unity.UnityProtocol;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;

public class PolicyConsentTest extends AppTest {
    private static final String LOGIN = "{\"function\":\"login\",\"params\":{\"version\":\"2.1\"}}";

    /** Back on the policy fails the login; agreeing to both stores the time and shows the chooser. */
    @Test
    public void loginBeforeAgreeingShowsThePolicyFirst() throws Exception {
        startApp();
        // Both the agreement and its time are cleared, so the dialog shows whatever earlier tests
        // stored.
        PreferenceUtil.getInstance().removeAgreePolicy();
        PreferenceUtil.getInstance().removePolicyAgreeTime();
        send(INITIALIZE);

        markSeen();
        UnityProtocol.fromUnity(LOGIN);
        Dialog policy = waitDialog(PolicyDialog.class);
        WebView terms = policy.findViewById(ResUtils.getIdId(activity, "nextui_policy_popup_webview_terms"));
        WebView privacy = policy.findViewById(ResUtils.getIdId(activity, "nextui_policy_popup_webview_privacy"));
        assertTrue(shadowOf(terms).getLastLoadedUrl().endsWith("policies/terms?app_id=101"));
        assertTrue(shadowOf(privacy).getLastLoadedUrl().endsWith("policies/privacy?app_id=101"));
        policy.onBackPressed();
        assertEquals("sessionCallback.onFailure", reply().getString("function"));

        UnityProtocol.fromUnity(LOGIN);
        policy = waitDialog(PolicyDialog.class);
        tap(policy, "nextui_policy_popup_checkbox_terms");
        tap(policy, "nextui_policy_popup_btn_agree");
        // Only one of the two boxes is ticked, so agree keeps the dialog open.
        assertTrue(policy.isShowing());
        // This is taken after the failed agree, so a stored time at or after it can only come from
        // the agree that succeeds below.
        long before = System.currentTimeMillis();
        tap(policy, "nextui_policy_popup_checkbox_privacy");
        tap(policy, "nextui_policy_popup_btn_agree");
        assertFalse(policy.isShowing());
        assertTrue(PreferenceUtil.getInstance().getPolicyAgreeTime() >= before);

        Dialog login = waitDialog(LoginDialog.class);
        TextView version = login.findViewById(ResUtils.getIdId(activity, "nextui_login_popup_tv_version"));
        // The version text ends with the version that the login params carried, 2.1.
        assertTrue(version.getText().toString().endsWith("unity : v2.1"));
        tap(login, "nextui_login_popup_close");
        // Unity is told of the chooser's close by this function name.
        assertEquals("LoginDialog.close.click()", reply().getString("function"));
    }
}
