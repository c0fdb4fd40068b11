package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.net.WrapperVolleyRequestQueue;
import com.telsanor.platform.android.ui.LoginDialog;
import com.telsanor.platform.android.ui.NMDefaultPopup;
import com.telsanor.platform.android.ui.NMLoginNextmovePopup;
import com.telsanor.platform.android.unity.TelsanorUnityActivity;
import com.telsanor.platform.android.unity.UnityProtocol;
import com.telsanor.platform.android.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the job tests: starts the app as the example does (server stand-in, SplashActivity, the
 * start activity) and speaks to it as Unity does. The start activity is destroyed after each test,
 * which finalizes the SDK for the next one, and saved preferences start empty. Also the login
 * chooser reached from Unity, screens, replies and the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String INITIALIZE = "{\"function\":\"initialize\",\"params\":{\"permissions\":[]}}";

    protected ActivityController<TelsanorUnityActivity> app;
    protected TelsanorUnityActivity activity;
    /** How many of Unity's messages reply has gone past. */
    private int seen;

    /**
     * Each test is a new start of the process, with a new application and storage; the SDK's statics
     * would keep an earlier test's session, preferences, Unity's queue and the request queue (whose
     * image loader waits for deliveries that the ended test's main looper dropped): they start anew,
     * as in a new process.
     */
    @Before
    public void newProcess() throws Exception {
        TelsanorSDK.session = null;
        forget(PreferenceUtil.class, "sInstance");
        forget(WrapperVolleyRequestQueue.class, "mInstance");
        forget(UnityProtocol.class, "mQueue");
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected void startApp() throws Exception {
        app = UnityExample.start();
        activity = app.get();
    }

    /** Sends a request as Unity does and returns the "response" of the message that answers it. */
    protected JSONObject send(String jsonRequest) throws Exception {
        String reply = UnityExample.send(jsonRequest);
        return reply == null ? null : new JSONObject(reply.substring(reply.indexOf(": ") + 2)).getJSONObject("response");
    }

    @After
    public void stopApp() {
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    /** Starts the app, initializes and shows the login chooser. */
    protected LoginDialog openChooser() throws Exception {
        startApp();
        send(INITIALIZE);
        return showChooser();
    }

    /** Agrees to the policy as PolicyDialog stores it and sends login; the app is initialized. */
    protected LoginDialog showChooser() throws Exception {
        PreferenceUtil.getInstance().setAgreePolicy("Y");
        PreferenceUtil.getInstance().setPolicyAgreeTime(System.currentTimeMillis());
        markSeen();
        UnityProtocol.fromUnity("{\"function\":\"login\",\"params\":{\"version\":\"1.0\"}}");
        return waitDialog(LoginDialog.class);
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

    /** Logs in an initialized app as a guest through the chooser, after its confirm popup; returns the user. */
    protected JSONObject loginGuest() throws Exception {
        tap(showChooser(), "nextui_login_popup_btn_guest");
        tap(waitDialog(NMDefaultPopup.class), "nextui_default_popup_btn_full_confirmation");
        JSONObject reply = reply();
        assertOpened(reply, "guest");
        return reply.getJSONObject("params").getJSONObject("user");
    }

    protected void markSeen() {
        seen = UnityExample.unityMessages.size();
    }

    /** The response of the next message Unity receives (after markSeen), failing after 15 s. */
    protected JSONObject reply() throws Exception {
        return reply("");
    }

    /** The response of the next message Unity receives whose function starts so. */
    protected JSONObject reply(String function) throws Exception {
        JSONObject[] found = new JSONObject[1];
        assertTrue("no " + function, UnityExample.runLooper(() -> {
            synchronized (UnityExample.unityMessages) {
                while (seen < UnityExample.unityMessages.size()) {
                    found[0] = response(UnityExample.unityMessages.get(seen++));
                    if (found[0] != null && found[0].optString("function").startsWith(function)) {
                        return true;
                    }
                }
            }
            return false;
        }, 15000));
        return found[0];
    }

    /** The "response" of a message Unity received, or null. */
    protected static JSONObject response(String message) {
        try {
            return new JSONObject(message.substring(message.indexOf(": ") + 2)).optJSONObject("response");
        } catch (JSONException e) {
            return null;
        }
    }

    /** The dialog of the type once it shows, or the latest dialog after 10 s. */
    protected static <T extends Dialog> T waitDialog(Class<T> type) throws Exception {
        UnityExample.runLooper(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return type.cast(ShadowDialog.getLatestDialog());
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

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for a popup other than the given one to show, and returns it. */
    protected static PopupWindow nextPopup(PopupWindow before) throws Exception {
        assertTrue(UnityExample.runLooper(() -> latestPopup() != before && latestPopup().isShowing(), 10000));
        return latestPopup();
    }

    /** The web view of a web view dialog. */
    protected static WebView webView(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), WebView.class);
    }

    /** Has the web view of a web dialog meet a redirect to the url, as a page would make it. */
    protected static void redirect(Dialog dialog, String url) {
        WebView view = webView(dialog);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The page a web dialog's web view loaded, fetched as a browser does. */
    protected static String page(Dialog dialog) throws Exception {
        return new String(new URL(shadowOf(webView(dialog)).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The address of the page's link that starts so, as a person taps it. */
    protected static String link(Dialog dialog, String start) throws Exception {
        Matcher link = Pattern.compile("href=\"(" + Pattern.quote(start) + "[^\"]*)\"").matcher(page(dialog));
        assertTrue("no link " + start, link.find());
        return link.group(1);
    }

    /**
     * Posts the form of a web dialog's page as a browser does, with its hidden fields and the given
     * ones ("uid=a&pwd=b"), and returns where the reply sends the browser (null: nowhere).
     */
    protected static String post(Dialog dialog, String fields) throws Exception {
        String html = page(dialog);
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            fields += "&" + hidden.group(1) + "=" + URLEncoder.encode(hidden.group(2), StandardCharsets.UTF_8);
        }
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(html);
        assertTrue("no form", action.find());
        URL to = new URL(new URL(shadowOf(webView(dialog)).getLastLoadedUrl()), action.group(1));
        HttpURLConnection connection = (HttpURLConnection) to.openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getHeaderField("Location");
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
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + UnityExample.SERVER_PORT + "/v1.1/papi/" + path).openConnection();
        connection.setRequestProperty("Telsanor-Sdk", "test");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs tester01 in at the server stand-in, as its web login page would, and returns the user. */
    protected static JSONObject testerLogin() throws Exception {
        return server("login", "api_key=telsanor-example-key&did=web&uid=tester01&pwd=test1234").getJSONObject("result_data");
    }
}
