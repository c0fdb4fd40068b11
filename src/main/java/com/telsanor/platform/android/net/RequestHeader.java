/*
 * Builds the value of the "Telsanor-Sdk" request header from two parts. The device part (SDK
 * version, package name, app version, device model, OS release, locale) is built once and cached
 * for the life of the process. The user part (stored user id and token) is read fresh on every
 * call. getDefaultHeader joins them into one shared static map.
 */
package com.telsanor.platform.android.net;

import android.content.Context;
import android.os.Build;

import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.util.Tools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the Telsanor-Sdk header value sent with requests.
 */
public class RequestHeader {
    /**
     * The same map instance is returned on every call, so an entry a caller adds stays visible to
     * every later caller.
     */
    private static Map<String, String> defaultHeader = new HashMap<String, String>();
    private static String sdkHeaderValue;

    public static Map<String, String> getDefaultHeader() {
        // The device part ends in "; ", so the joined value reads like "sdk/1.2.45; app-id/…;
        // version/…; model/…; os/…; locale/en_US; user/…; token/…".
        defaultHeader.put("Telsanor-Sdk",new StringBuilder(getSdkHeaderValue()).append(getUserHeaderValue()).toString());
        return defaultHeader;
    }

    /**
     * Builds the SDK/app/device part of the header once and caches it;
     * the user part is built on every call by getUserHeaderValue().
     */
    public static String getSdkHeaderValue(){
        // Built on first use only, so a locale or app version change later in the process is not
        // reflected.
        if(sdkHeaderValue==null) {
            Context c = GlobalApplication.getGlobalApplicationContext();
            Locale l = c.getResources().getConfiguration().locale;
            StringBuffer sb = new StringBuffer();
            sb.append("sdk/").append("1.2.45").append("; ");
            sb.append("app-id/").append(c.getPackageName()).append("; ");
            sb.append("version/").append(Tools.getAppVersionName(c)).append("; ");
            sb.append("model/").append(Build.MODEL).append("; ");
            sb.append("os/").append(Build.VERSION.RELEASE).append("; ");
            sb.append("locale/").append(l).append("; ");
            sdkHeaderValue = sb.toString();
        }
        return sdkHeaderValue;
    }
    /**
     * Not cached, so a new login or logout shows in the very next header.
     */
    public static String getUserHeaderValue(){
        StringBuffer sb = new StringBuffer();
        sb.append("user/").append(PreferenceUtil.getInstance().getUserId()).append("; ");
        sb.append("token/").append(PreferenceUtil.getInstance().getUserToken());
        return sb.toString();
    }
}
