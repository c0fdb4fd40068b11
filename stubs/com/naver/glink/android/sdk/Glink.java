// Stand-in for the Naver cafe SDK (Glink): opens each cafe section as a VIEW intent on an address
// made from the cafe id it was initialised with and the section, so the step is visible.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class Glink {
    private static final String TAG = "Glink";
    private static int cafeId;

    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        Glink.cafeId = cafeId;
    }

    public static void showWidgetWhenUnloadSdk(Activity activity, boolean show) {
        Log.i(TAG, "showWidgetWhenUnloadSdk: " + show);
    }

    public static void startHome(Activity activity) {
        open(activity, "");
    }

    public static void startNotice(Activity activity) {
        open(activity, "/notice");
    }

    public static void startEvent(Activity activity) {
        open(activity, "/event");
    }

    public static void startMenu(Activity activity) {
        open(activity, "/menu");
    }

    public static void startProfile(Activity activity) {
        open(activity, "/profile");
    }

    public static void startMenu(Context context, int menuId) {
        open(context, "/menus/" + menuId);
    }

    private static void open(Context context, String section) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.cafe.naver.com/cafes/" + cafeId + section));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i(TAG, "open " + intent.getData());
        context.startActivity(intent);
    }
}
