package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.base.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SessionStartTest extends AppTest {
    private static final String INITIALIZE = "{\"function\":\"initialize\",\"params\":{\"permissions\":[]}}";

    /** Signs tester01 in at the server stand-in, as the account login does, and returns the user. */
    private static JSONObject serverLogin() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + UnityExample.SERVER_PORT + "/v1.1/papi/login").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Telsanor-Sdk", "test");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("api_key=telsanor-example-key&uid=tester01&pwd=test1234&did=test".getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result_data");
    }

    /** A saved token logs in by itself; an unknown one gives the autoLogin failure, rewritten. */
    @Test
    public void initializeWithASavedTokenLogsInByItself() throws Exception {
        startApp();
        JSONObject user = serverLogin();
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        prefs.setPolicyAgreeTime(System.currentTimeMillis());
        prefs.setUserInfo(user.getString("user_id"), user.getString("user_token"), user.getString("secret_key"));

        JSONObject reply = send(INITIALIZE);
        assertEquals("autoLogin", reply.getString("function"));
        assertEquals(user.getString("user_id"), reply.getJSONObject("params").getJSONObject("user").getString("user_id"));
        assertTrue(reply.getJSONObject("params").has("isEmulator"));

        stopApp();
        startApp();
        prefs.setUserToken("no-such-token");
        reply = send(INITIALIZE);
        assertEquals("failure", reply.getString("result"));
        assertEquals("autoLogin", reply.getString("function"));
        assertEquals("로그인 연결이 만료되었습니다.", reply.getJSONObject("params").getString("exception"));
    }

    /** Terms published after the saved agreement drop the saved user; an agreement at least as new keeps it. */
    @Test
    public void republishedTermsDropTheSavedUser() throws Exception {
        long published = 1700000000000L; // policy_publish_time in stubs/server-data/data.json
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        startApp();
        prefs.setUserInfo("1001", "saved-token", "key");
        prefs.setPolicyAgreeTime(published - 1);
        assertEquals("sessionCallback.onSessionClosed", send(INITIALIZE).getString("function"));
        assertEquals("", prefs.getUserToken());

        stopApp();
        startApp();
        prefs.setUserInfo("1001", "saved-token", "key");
        prefs.setPolicyAgreeTime(published);
        assertEquals("autoLogin", send(INITIALIZE).getString("function"));
        assertEquals("saved-token", prefs.getUserToken());
    }
}
