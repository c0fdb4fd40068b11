/*
 * Robolectric tests of SDKTools after startApp: a local notification is followed from scheduled
 * alarm to posted notification and then removal, and the clipboard, free-space, activity and name
 * helpers and the messages UnityExample records for Unity are checked.
 */
package com.zalvito.yhsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.activity.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public class SDKToolsTest extends AppTest {
    @Test
    public void localNotificationIsScheduledPostedReplacedAndRemoved() throws Exception {
        startApp();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        SDKTools.AddLocalNotification(7, "first", 60, 0);
        // Reusing id 7 must replace the first alarm, so only one stays scheduled, and its interval
        // of 3600 seconds shows as 3600_000 ms.
        SDKTools.AddLocalNotification(7, "Come back", 60, 3600);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(3600_000L, alarm.getIntervalMs());

        // Firing the alarm's PendingIntent by hand and then idling the main looper lets the
        // notification be posted before it is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Telsanor", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Removing by id cancels the alarm, and RemoveAllLocalNotification must then leave no
        // notification in the manager.
        SDKTools.RemoveLocalNotification(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        SDKTools.RemoveAllLocalNotification();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void deviceHelpersAnswerAndMessagesReachUnity() throws Exception {
        startApp();
        SDKTools.SetClipboardData("copied text");
        // Idling the main looper lets a write posted to the main thread land before it is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("copied text", SDKTools.GetClipboardData());

        File dir = activity.getFilesDir();
        ShadowStatFs.registerStats(dir, 100, 50, 25);
        // There are 25 available blocks of ShadowStatFs's 4096 bytes, and the result is in
        // kilobytes: 25 * 4096 / 1024 = 100. A path with no registered stats must give 0.
        assertEquals(25 * 4096 / 1024, SDKTools.GetAvailableSize(dir.getPath()));
        assertEquals(0, SDKTools.GetAvailableSize(new File(dir, "missing").getPath()));

        assertEquals(SplashActivity.class.getName(), SDKTools.GetMainActivityName(activity));
        assertEquals("Telsanor", SDKTools.GetDisplayName(activity));

        SDKTools.SendUnityMessage("ZalviToSDK", "onShare", "done");
        UnityHelper.toUnity("onLogin", new JSONObject().put("userId", "tester01"));
        int n = UnityExample.unityMessages.size();
        // Both messages are read from the end of the recorded list, so earlier entries do not
        // matter. toUnity is expected to add the method name to the JSON it sends.
        assertEquals("UnitySendMessage(ZalviToSDK, onShare): done", UnityExample.unityMessages.get(n - 2));
        assertEquals("UnitySendMessage(ZalviToSDK, onLogin): {\"userId\":\"tester01\",\"method\":\"onLogin\"}",
                UnityExample.unityMessages.get(n - 1));
    }
}
