// Stand-in for the Facebook SDK's ShareDialog: "posts" the content by starting the share activity
// for result; the result forwarded to the CallbackManager calls back success (or cancel).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;

    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(Object content, Mode mode) {
        Log.i("ShareDialog", "post " + content);
        activity.startActivityForResult(new Intent("com.facebook.SHARE").putExtra("content", String.valueOf(content)), SHARE_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(SHARE_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }
}
