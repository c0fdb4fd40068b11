/*
 * Covers push handling from end to end: the GCM token is sent to the server at login and sent
 * again on refresh, an incoming GCM broadcast becomes a notification that opens the splash screen,
 * and the block flag set from Unity or from the SDK is stored on the server. Server state is read
 * by polling, because each update arrives some time after the call that caused it.
 */
package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.activity.SplashActivity;
import com.telsanor.platform.android.helper.NMInstanceIdService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {
    /**
     * Polls the user's push record on the server until it has the key and, when value is not null,
     * until that key holds value. It returns the last record read, even when the 10-second wait
     * runs out.
     */
    private JsonObject push(String userId, String key, String value) throws Exception {
        JsonObject[] push = new JsonObject[1];
        UnityExample.runLooper(() -> (push[0] = UnityExample.server.push(userId)).has(key) && (value == null || value.equals(push[0].get(key).getAsString())), 10000);
        return push[0];
    }

    @Test
    public void loginRegistersThePushTokenAndARefreshSendsANewOne() throws Exception {
        startApp();
        send(INITIALIZE);
        String userId = loginGuest().getString("user_id");
        String token = GoogleCloudMessaging.getInstance(activity).register("100000000001");
        assertEquals(token, push(userId, "push_token", token).get("push_token").getAsString());

        // The changed ANDROID_ID makes the next InstanceID token differ from the first one, as the
        // assertion below requires.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        String refreshed = InstanceID.getInstance(activity).getToken("100000000001", "GCM", null);
        assertNotEquals(token, refreshed);
        // onTokenRefresh is called directly on a newly created service; afterwards the server must
        // hold the refreshed token.
        Robolectric.buildService(NMInstanceIdService.class).create().get().onTokenRefresh();
        assertEquals(refreshed, push(userId, "push_token", refreshed).get("push_token").getAsString());
    }

    @Test
    public void gcmMessagePostsANotificationThatOpensTheApp() throws Exception {
        startApp();
        Application application = RuntimeEnvironment.getApplication();
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(application.getPackageName())
                .putExtra("message", "New event!").putExtra("image_url", UnityExample.server.baseUrl() + "images/notice_event.png"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast only starts GcmIntentService; the test then calls onHandleIntent itself
        // with the same intent.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);

        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Telsanor", shadowOf(notification).getContentTitle());
        assertEquals("New event!", shadowOf(notification).getContentText());
        assertNotNull(shadowOf(notification).getBigPicture());
        // The notification's small icon must be the application's own icon resource.
        assertEquals(application.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void blockRemoteNotificationIsKeptByTheServer() throws Exception {
        startApp();
        send(INITIALIZE);
        // Before login there is no user to store the flag for, so the request fails; after login
        // the same request succeeds.
        assertEquals("failure", send("{\"function\":\"blockRemoteNotification\",\"params\":{\"isBlock\":true}}").getString("result"));
        String userId = loginGuest().getString("user_id");
        assertEquals("success", send("{\"function\":\"blockRemoteNotification\",\"params\":{\"isBlock\":true}}").getString("result"));
        // Blocking is stored as Y and unblocking as N in the user's push record.
        assertEquals("Y", push(userId, "block", "Y").get("block").getAsString());
        TelsanorSDK.getInstance().blockGCM(false);
        assertEquals("N", push(userId, "block", "N").get("block").getAsString());
    }
}
