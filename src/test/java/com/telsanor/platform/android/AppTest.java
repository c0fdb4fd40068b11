package com.telsanor.platform.android;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.unity.TelsanorUnityActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Base of the job tests: starts the app as the example does (server stand-in, SplashActivity, the
 * start activity) and speaks to it as Unity does. The start activity is destroyed after each test,
 * which finalizes the SDK for the next one, and saved preferences start empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<TelsanorUnityActivity> app;
    protected TelsanorUnityActivity activity;

    /**
     * Each test is a new start of the process, with a new application and storage; the SDK's statics
     * would keep an earlier test's session and preferences: they start anew, as in a new process.
     */
    @Before
    public void newProcess() throws Exception {
        TelsanorSDK.session = null;
        Field instance = PreferenceUtil.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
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
}
