// Stand-in for the Facebook SDK's AppInviteDialog: "posts" the invite by starting the invite activity.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final int INVITE_REQUEST_CODE = 64208;

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i("AppInviteDialog", "post " + content);
        activity.startActivityForResult(new Intent("com.facebook.APP_INVITE").putExtra("content", String.valueOf(content)), INVITE_REQUEST_CODE);
    }
}
