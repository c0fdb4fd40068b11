/*
 * Static helpers called from the Unity side of the game, each finding the current activity through
 * UnityPlayer.currentActivity where it needs one. They cover clipboard reads and writes, free
 * space on a path, forwarding messages to Unity objects, and local notifications. Scheduling works
 * in two steps: AddLocalNotification arms an alarm whose PendingIntent broadcasts to
 * LocalNotificationReceiver, and that receiver later calls GetMainActivityName, GetSmallIcon,
 * GetDisplayName and BuildNotification to post the notification under the same id.
 */
package com.zalvito.yhsh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.File;

@SuppressLint("NewApi")
public class SDKTools {


    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * 设置剪切板文字内容到安卓剪切板
     *
     * @param text
     */
    @SuppressLint("NewApi")
    public static void SetClipboardData(final String text) {
        final Activity activity = SDKTools.getUnityActivity();
        // The write is posted to the UI thread, so when called from another thread the clip is set
        // after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text serves as both the clip's label and its content.
                    cmb.setPrimaryClip(ClipData.newPlainText(text, text));
                } else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(text);
                }
            }
        });
    }


    /**
     * 获取剪切板内容
     *
     * @return
     */
    @SuppressLint("NewApi")
    public static String GetClipboardData() {
        String data = "";
        Activity activity = SDKTools.getUnityActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = cmb.getPrimaryClip();
            // Only item 0 is read; an empty clipboard or a first item with no text leaves the
            // empty string as the result.
            if (clipData != null) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null && item.getText() != null) {
                    return item.getText().toString();
                }
            }
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            data = cmb.getText().toString();
        }
        return data;
    }

    /**
     * 获取磁盘可用大小，单位:KB
     *
     * @param path
     * @return
     */
    public static long GetAvailableSize(String path) {
        long size = 0;
        File file = new File(path);
        // Returns 0 for a missing path or a plain file. Example: a 4096-byte block size with 1000
        // available blocks gives 4096 * 1000 / 1024 = 4000 KB, multiplying before dividing so no
        // fraction of a block is lost early.
        if (file.exists() && file.isDirectory()) {
            StatFs sf = new StatFs(file.getPath());
            long blockSize = sf.getBlockSizeLong();
            long blockavailable = sf.getAvailableBlocksLong();
            size = blockSize * blockavailable / 1024;
        }
        return size;
    }

    /**
     * 发送UnityMessage
     */
    public static void SendUnityMessage(String unityObjectName, String methodName, String param) {
        UnityPlayer.UnitySendMessage(unityObjectName, methodName, param);
    }

    /**
     * 获取主类名
     *
     * @param context
     * @return
     */
    public static String GetMainActivityName(Context context) {
        String pkgName = context.getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // Yields an empty string when the package has no launcher activity, and the receiver
        // passes that on to setClassName.
        return intent == null ? "" : intent.getComponent().getClassName();
    }

    /**
     * 获取AndroidManifest文件中LocalNotificationReceiver配置中的smallIcon的res，
     * 如果没有则默认为AndroidManifest文件中Application标签的icon属性值
     *
     * @param context
     * @return
     */
    public static int GetSmallIcon(Context context) {
        int icon = 0;
        try {
            ComponentName cn = new ComponentName(context, LocalNotificationReceiver.class);
            // The receiver's manifest meta-data may carry a smallIcon resource id; a failed lookup
            // is only logged and falls through to the default.
            ActivityInfo info = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                if (bundle.containsKey("smallIcon")) {
                    icon = bundle.getInt("smallIcon");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //如果没有配置smallIcon
        if (icon == 0)
            icon = context.getApplicationInfo().icon;
        // By now icon is either the configured smallIcon or, when that was absent or 0, the
        // application icon.
        return icon;
    }

    public static String GetDisplayName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Notification BuildNotification(Context context, int smallIcon, String title, String content, PendingIntent pendingIntent) {
        // Auto-cancel removes the notification once tapped, and the shown time is when the
        // notification is built, which is when the alarm fires.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(19)
                .setContentTitle(title)
                .setContentText(content);
        return builder.getNotification();
    }

    /**
     * @param id              Identifier of the notification.
     * @param content         The content text.
     * @param deltaSeconds    The initial delay in seconds.
     * @param intervalSeconds The repeating period in seconds. If not positive then the alarm is scheduled only once.
     */
    public static void AddLocalNotification(int id, String content, long deltaSeconds, long intervalSeconds) {
        Activity activity = SDKTools.getUnityActivity();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(activity, LocalNotificationReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        // The request code is the notification id, so each id gets its own PendingIntent; adding
        // an id again updates its extras through FLAG_UPDATE_CURRENT, and the new alarm replaces
        // the old one for that intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Seconds become wall-clock milliseconds; for example deltaSeconds 60 and intervalSeconds
        // 3600 fire one minute from now and then every 3,600,000 ms, waking the device to deliver.
        long whenStart = System.currentTimeMillis() + deltaSeconds * 1000;
        if(intervalSeconds > 0){
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, whenStart, intervalSeconds * 1000, pendingIntent);
        }else{
            alarmManager.set(AlarmManager.RTC_WAKEUP, whenStart, pendingIntent);
        }
    }

    public static void RemoveLocalNotification(int id) {
        Activity activity = SDKTools.getUnityActivity();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(activity, LocalNotificationReceiver.class);
        // Extras take no part in PendingIntent matching, so this bare intent still finds the one
        // AddLocalNotification made for this id; FLAG_NO_CREATE returns null when none exists,
        // leaving nothing to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static void RemoveAllLocalNotification() {
        Activity activity = SDKTools.getUnityActivity();
        // Clears notifications this app has already posted; alarms scheduled by
        // AddLocalNotification stay armed and will post again.
        NotificationManager notifacationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifacationManager != null) {
            notifacationManager.cancelAll();
        }
    }

}
