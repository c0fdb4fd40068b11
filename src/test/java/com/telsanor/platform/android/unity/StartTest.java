/*
 * Checks app start-up: the splash leads to the main activity, INITIALIZE gets a reply, and the
 * accelerometer listener that initialize registers is registered and released once per activity.
 */
package com.telsanor.platform.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.GlobalApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

public class StartTest extends AppTest {
    @Test
    public void splashStartsTheMainActivityWhichAnswersUnity() throws Exception {
        startApp();
        // The activity from startApp is the one the application reports as current.
        assertSame(activity, GlobalApplication.getCurrentActivity());

        JSONObject reply = send(INITIALIZE);
        // The reply is the session-closed callback, with an isEmulator entry in its params.
        assertEquals("sessionCallback.onSessionClosed", reply.getString("function"));
        assertTrue(reply.getJSONObject("params").has("isEmulator"));
    }

    /** The orientation listener that initialize turns on is turned off when the activity ends. */
    @Test
    public void theOrientationListenerEndsWithTheActivity() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer, the shadow manager would have no sensor for the listener to
        // register on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startApp();
        send(INITIALIZE);
        assertEquals(1, shadowOf(sensors).getListeners().size());

        stopApp();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        startApp();
        send(INITIALIZE);
        // Exactly one listener again after a restart shows that the earlier listener was neither
        // left behind nor doubled.
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }
}
