package com.telsanor.platform.android;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.Tools;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	private static final String TAG = "GcmIntentService";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.v(TAG, "onHandleIntent");
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			Log.v(TAG, "Received: " + extras.toString());
			
			// Only regular GCM messages are turned into notifications; other message types are ignored.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				sendNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	protected void sendNotification(Bundle data) {
		Log.v(TAG, "sendNotification <- " + data.toString());
		
		String title = Tools.getAppLabel(this);
		String message = data.getString("message");
		String image_url = data.getString("image_url");

		if(TextUtils.isEmpty(message)) {
			Log.v(TAG, "Notification message is Null");
			return;
		}
		
		int smallIcon = TelsanorSDKOption.getInstance().setNotificationSmallIconFromMeta(this);
		Log.v(TAG, "smallIcon: [" + smallIcon + "]");
		if(smallIcon == 0) {
			try {
				String pkg = getApplicationContext().getPackageName();
				ApplicationInfo ai = getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
				smallIcon = ai.icon;
			} catch (Exception e) {
				Log.v(TAG, "Notification small icon is Null");
				return;
			}
		}
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(smallIcon)
					.setContentTitle(title)
					.setContentText(message)
					.setTicker(message)
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true);
		
		if(TextUtils.isEmpty(image_url)) {
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		} else {
			Bitmap bitmap = Tools.getBitmapFromURL(image_url);
			mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
			.bigPicture(bitmap)
			.setSummaryText(message));
		}

		Intent intent = Tools.getLaunchIntent(this);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		mBuilder.setContentIntent(contentIntent);
		
		// 같은 Notification이 여러개 중첩되는 것을 방지하기 위해 notificationID를 최초1회 생성한다.
		int gcmNotificationID = PreferenceUtil.getInstance().getGCMNotificationID();
		if(gcmNotificationID == 0) {
			gcmNotificationID = (int)(System.currentTimeMillis()/1000);
			PreferenceUtil.getInstance().setGCMNotificationID(gcmNotificationID);
		}
		Log.v(TAG, "sendNotification gcmNotificationID : " + gcmNotificationID);
		mNotificationManager.cancel(gcmNotificationID);
		mNotificationManager.notify(gcmNotificationID, mBuilder.build());
	}
}
