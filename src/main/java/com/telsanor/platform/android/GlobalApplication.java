/*
 * Application subclass holding process-wide static SDK state: its own instance, the API key from
 * manifest meta-data, and the activity callers mark as current. onCreate fills the first two and
 * initializes preferences and optional SDKs. The static getters throw if that setup never
 * happened. showAlert and showToast use the current activity to post UI work to its main thread.
 */
package com.telsanor.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.Toast;

import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.Tools;

import java.lang.reflect.Method;

public class GlobalApplication extends Application {
    private static final String TAG = GlobalApplication.class.getName();

    private static volatile GlobalApplication instance = null;
    /**
     * Volatile so the UI thread sees the latest assignment; while it is null, showAlert, showToast
     * and EventHookHelper.postActions skip their UI work.
     */
    volatile static Activity currentActivity = null;
    private static String apiKey;

    /**
     * Returns the application instance of the application.
     *
     * @return the application object that must be inherit
     *         {@link com.telsanor.platform.android.GlobalApplication}
     */
    public static GlobalApplication getGlobalApplicationContext() {
        if (instance == null)
            throw new IllegalStateException("this application does not inherit " +
                    GlobalApplication.class.getName());
        return instance;
    }

    /**
     * Returns the current activity which is alive.
     *
     * @return the current activity which is alive
     */
    public static Activity getCurrentActivity() {
        Log.d(TAG, "currentActivity : "
                + (currentActivity != null ? currentActivity.getClass().getSimpleName() : ""));
        return currentActivity;
    }

    /**
     * Sets current activity.
     */
    public static void setCurrentActivity(Activity currentActivity) {
        GlobalApplication.currentActivity = currentActivity;
    }

    /**
     * Returns Telsanor API key which is obtained from <meta-data> tag of AndroidManifest.xml
     *
     * @return Telsanor API key which is obtained from <meta-data> tag of AndroidManifest.xml
     */
    public static String getApiKey() {
        // Null both before onCreate and when getMetadata gave no value for the key; both cases
        // raise the same exception.
        if (apiKey == null)
            throw new IllegalStateException("this application does not inherit " +
                    GlobalApplication.class.getName());
        return apiKey;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on getGlobalApplicationContext returns this object instead of throwing.
        instance = this;

        apiKey = Tools.getMetadata(this, "com.telsanor.sdk.ApiKey");

        // Initialize PreferenceUtil
        PreferenceUtil.getInstance().init(this);

        // Initialize Yunva SDK
        String yunva_sdk_key = Tools.getMetadata(getApplicationContext(), "yaya_sdk_key");
        // Both optional SDK initializers are looked up by class and method name through reflection
        // and invoked only when the lookup returns a method; this first one also needs a non-empty
        // key in meta-data.
        if (yunva_sdk_key != null && !yunva_sdk_key.equalsIgnoreCase("")) {
            // yunva sdk 키가 있을 때만 init 메서드를 호출한다.
            Method YvLoginInitInitApplicationOnCreate = Tools.getMethodQuietly("com.yunva.im.sdk.lib.YvLoginInit", "initApplicationOnCreate", new Class[]{Application.class, String.class});
            if (YvLoginInitInitApplicationOnCreate != null) {
                Tools.invokeMethodQuietly(null, YvLoginInitInitApplicationOnCreate, this, yunva_sdk_key);
            }
        }

        // Initialize IgawCommon
        Method IgawCommonAutoSessionTracking = Tools.getMethodQuietly("com.igaworks.IgawCommon", "autoSessionTracking", new Class[]{Application.class});
        if (IgawCommonAutoSessionTracking != null) {
            Tools.invokeMethodQuietly(null, IgawCommonAutoSessionTracking, this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    public static void showAlert(final String message) {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Runnable reads currentActivity again when it runs on the UI thread; the
                    // OK button only closes the dialog.
                    new AlertDialog.Builder(currentActivity).setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                }
            });
        }
    }

    public static void showToast(final String text) {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(currentActivity, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
