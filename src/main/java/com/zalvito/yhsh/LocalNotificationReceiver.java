/*
 * Turns an alarm broadcast into a status-bar notification: the intent extras supply the
 * notification id and text, while the title, icon and tap target come from the app's own data
 * through SDKTools.
 */
package com.zalvito.yhsh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		// An intent without extras posts nothing; if extras exist but lack "id", getInt yields 0
		// and that notification slot is used.
		if (bundle != null)
		{
			Intent launchIntent = new Intent();
			launchIntent.setClassName(context, SDKTools.GetMainActivityName(context));
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 is shared by every notification, which is harmless because the launch
			// intent is the same each time.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			int smallIcon = SDKTools.GetSmallIcon(context);
			String title = SDKTools.GetDisplayName(context);
			String content = bundle.getString("content");
			
			Notification notification = SDKTools.BuildNotification(context, smallIcon, title, content, pendingIntent);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(bundle.getInt("id"), notification);
		}
	}
}
