package com.telsanor.platform.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.GlobalApplication;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void splashStartsTheMainActivityWhichAnswersUnity() throws Exception {
        startApp();
        assertSame(activity, GlobalApplication.getCurrentActivity());

        JSONObject reply = send(INITIALIZE);
        assertEquals("sessionCallback.onSessionClosed", reply.getString("function"));
        assertTrue(reply.getJSONObject("params").has("isEmulator"));
    }
}
