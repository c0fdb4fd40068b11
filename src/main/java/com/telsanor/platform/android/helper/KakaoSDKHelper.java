/*
 * An empty helper that holds only a log tag.
 */
package com.telsanor.platform.android.helper;

public class KakaoSDKHelper {
    private static final String TAG = KakaoSDKHelper.class.getSimpleName();
}
