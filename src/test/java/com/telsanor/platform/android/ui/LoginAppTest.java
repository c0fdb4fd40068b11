package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.unity.UnityProtocol;
import com.telsanor.platform.android.util.ResUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Base of the session tests: the login chooser reached from Unity, screens, replies, the server. */
public abstract class LoginAppTest extends AppTest {
    private int seen;

    /** Starts the app, initializes, agrees to the policy as PolicyDialog stores it, and sends login. */
    protected LoginDialog openChooser() throws Exception {
        startApp();
        send("{\"function\":\"initialize\",\"params\":{\"permissions\":[]}}");
        PreferenceUtil.getInstance().setAgreePolicy("Y");
        PreferenceUtil.getInstance().setPolicyAgreeTime(System.currentTimeMillis());
        markSeen();
        UnityProtocol.fromUnity("{\"function\":\"login\",\"params\":{\"version\":\"1.0\"}}");
        return (LoginDialog) waitDialog(LoginDialog.class);
    }

    /** Logs in as tester01 through the chooser's account login. */
    protected void loginTester() throws Exception {
        tap(openChooser(), "nextui_login_popup_btn_nextmove");
        submit(waitDialog(NMLoginNextmovePopup.class), "tester01", "test1234");
        assertOpened(reply(), "nextmove");
    }

    /** Fills the account login popup and taps its login button. */
    protected static void submit(Dialog popup, String id, String pw) {
        type(popup, "nextui_login_nextmove_popup_et_id", id);
        type(popup, "nextui_login_nextmove_popup_et_pw", pw);
        tap(popup, "nextui_login_nextmove_popup_btn_login");
    }

    /** Logs in as a guest through the chooser, after its confirm popup. */
    protected void loginGuest() throws Exception {
        tap(openChooser(), "nextui_login_popup_btn_guest");
        tap(waitDialog(NMDefaultPopup.class), "nextui_default_popup_btn_full_confirmation");
        assertOpened(reply(), "guest");
    }

    protected void markSeen() {
        seen = UnityExample.unityMessages.size();
    }

    /** The response of the next message Unity receives (after markSeen), or null after 15 s. */
    protected JSONObject reply() throws Exception {
        if (!UnityExample.runLooper(() -> UnityExample.unityMessages.size() > seen, 15000)) {
            return null;
        }
        String m = UnityExample.unityMessages.get(seen++);
        return new JSONObject(m.substring(m.indexOf(": ") + 2)).getJSONObject("response");
    }

    protected static Dialog waitDialog(Class<?> type) throws Exception {
        UnityExample.runLooper(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return ShadowDialog.getLatestDialog();
    }

    protected static void tap(Dialog dialog, String id) {
        dialog.findViewById(ResUtils.getIdId(dialog.getContext(), id)).performClick();
    }

    protected static void type(Dialog dialog, String id, String text) {
        ((EditText) dialog.findViewById(ResUtils.getIdId(dialog.getContext(), id))).setText(text);
    }

    /** The message of the next NMDefaultPopup shown, which is then closed. */
    protected String popupMessage() throws Exception {
        Dialog popup = waitDialog(NMDefaultPopup.class);
        String message = ((TextView) popup.findViewById(ResUtils.getIdId(popup.getContext(), "nextui_default_popup_message"))).getText().toString();
        popup.dismiss();
        return message;
    }

    protected String string(String name) {
        return activity.getString(ResUtils.getStringId(activity, name));
    }

    protected static void assertOpened(JSONObject reply, String authType) throws Exception {
        assertEquals("sessionCallback.onSessionOpened", reply.getString("function"));
        assertEquals(authType, reply.getJSONObject("params").getJSONObject("user").getString("auth_type"));
    }

    /** Has the web view of a web dialog meet a redirect to the url, as a page would make it. */
    protected static void redirect(Dialog dialog, String url) {
        DefaultWebView view = find(dialog.getWindow().getDecorView(), DefaultWebView.class);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls the server stand-in directly (a POST when a body is given), as a web page would. */
    protected static JSONObject server(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + UnityExample.SERVER_PORT + "/v1.1/papi/" + path).openConnection();
        c.setRequestProperty("Telsanor-Sdk", "test");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A token the server stand-in gives for tester01, as its web login page would. */
    protected static String testerToken() throws Exception {
        return server("login", "api_key=telsanor-example-key&did=web&uid=tester01&pwd=test1234").getJSONObject("result_data").getString("user_token");
    }
}
