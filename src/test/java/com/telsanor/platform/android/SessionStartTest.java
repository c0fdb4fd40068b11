/*
 * Tests what initialize does with a saved session: a saved user and token log in by themselves, an
 * unknown token fails as autoLogin, newer terms drop the saved user, and a failed offline
 * initialize does not block the next one. Each stage writes the saved user, token and agreement
 * time into PreferenceUtil before it sends INITIALIZE.
 */
package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.unity.UnityProtocol;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SessionStartTest extends AppTest {
    /** A saved token logs in by itself; an unknown one gives the autoLogin failure, rewritten. */
    @Test
    public void initializeWithASavedTokenLogsInByItself() throws Exception {
        startApp();
        JSONObject user = testerLogin();
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        // A current agreement time keeps published terms from dropping the saved user, as the next
        // test shows.
        prefs.setPolicyAgreeTime(System.currentTimeMillis());
        prefs.setUserInfo(user.getString("user_id"), user.getString("user_token"), user.getString("secret_key"));

        JSONObject reply = send(INITIALIZE);
        assertEquals("autoLogin", reply.getString("function"));
        assertEquals(user.getString("user_id"), reply.getJSONObject("params").getJSONObject("user").getString("user_id"));
        assertTrue(reply.getJSONObject("params").has("isEmulator"));

        stopApp();
        startApp();
        // Only the token is replaced, so the saved user id stays while the server no longer knows
        // the token.
        prefs.setUserToken("no-such-token");
        reply = send(INITIALIZE);
        assertEquals("failure", reply.getString("result"));
        assertEquals("autoLogin", reply.getString("function"));
        // The failure is still reported under autoLogin, with the expired-login text as its
        // exception.
        assertEquals("로그인 연결이 만료되었습니다.", reply.getJSONObject("params").getString("exception"));
    }

    /** Terms published after the saved agreement drop the saved user; an agreement at least as new keeps it. */
    @Test
    public void republishedTermsDropTheSavedUser() throws Exception {
        long published = 1700000000000L; // policy_publish_time in stubs/server-data/data.json
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        startApp();
        prefs.setUserInfo("1001", "saved-token", "key");
        // One millisecond before publication counts as older than the terms, so the user is
        // dropped and the saved token emptied.
        prefs.setPolicyAgreeTime(published - 1);
        assertEquals("sessionCallback.onSessionClosed", send(INITIALIZE).getString("function"));
        assertEquals("", prefs.getUserToken());

        stopApp();
        startApp();
        prefs.setUserInfo("1001", "saved-token", "key");
        // An agreement time equal to the publish time keeps the user, so only strictly older
        // agreements are dropped.
        prefs.setPolicyAgreeTime(published);
        assertEquals("autoLogin", send(INITIALIZE).getString("function"));
        assertEquals("saved-token", prefs.getUserToken());
    }

    /** An initialize with no network leaves the next one to run; an app without products still starts. */
    @Test
    public void initializeRunsOnceTheNetworkIsBackAndWithoutProducts() throws Exception {
        startApp();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network this initialize stops at an alert dialog; dismissing the alert
        // and restoring the network leaves the SDK able to run the INITIALIZE below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UnityProtocol.setUsedUnity(true);
        TelsanorSDK.getInstance().initialize(new TelsanorSDKInitParam(activity, null, null), new ArrayList<>());
        waitDialog(AlertDialog.class).dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Clearing the app's productsMap by reflection checks that initialize still reaches
        // sessionCallback.onSessionClosed when there are no products.
        Field products = App.class.getDeclaredField("productsMap");
        products.setAccessible(true);
        products.set(AppManager.getInstance().getApp(), null);
        assertEquals("sessionCallback.onSessionClosed", send(INITIALIZE).getString("function"));
    }
}
