/*
 * Holds SDK options read from the application's manifest metadata in a lazily created,
 * process-wide instance. setVariableFromMeta fills in the login types, exit dialog banner,
 * notification small icon and tracking tools, and the getters then return the stored values. Login
 * types and tracking tools are bit flags, one hexadecimal digit each. A flag is ORed in when its
 * metadata value equals "yes" in any letter case. Fields keep their defaults until a setter runs.
 * release drops the shared instance, so the next getInstance starts again from defaults.
 */
package com.telsanor.platform.android;

import android.content.Context;

import com.telsanor.platform.android.base.util.BaseTools;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;

public class TelsanorSDKOption {

    private static final String TAG = TelsanorSDKOption.class.getName();
	/**
	 * Each login flag has its own hexadecimal digit, so flags combine with OR without overlapping;
	 * LOGIN_TYPE_DEFAULT equals all four flags together.
	 */
	public static final int LOGIN_TYPE_NONE = 0x0000;
	public static final int LOGIN_TYPE_NEXTMOVE = 0x0001;
	public static final int LOGIN_TYPE_NAVER = 0x0010;
	public static final int LOGIN_TYPE_GOOGLE = 0x0100;
	public static final int LOGIN_TYPE_FACEBOOK = 0x1000;
	public static final int LOGIN_TYPE_DEFAULT = 0x1111;
	
    /**
     * Tracking tool flags use the same one-digit-per-flag layout as the login flags.
     */
    public static final int TRACKING_TOOL_NONE = 0x0000;
    public static final int TRACKING_TOOL_PARTY_TRACK = 0x0001;
    public static final int TRACKING_TOOL_AD_BRIX = 0x0010;  
    public static final int TRACKING_TOOL_APPSFLYER = 0x0100;
    
    protected static TelsanorSDKOption sInstance = null;
    
    private int mLoginType = LOGIN_TYPE_NONE;
    private int mExitDialogBanner = 0;
    private int mNotificationSmallIcon = 0;
    /**
     * Starts true and no method in this class assigns it, while mUseNaverCafeWidget is public and
     * can be set directly.
     */
    private boolean mUseNaverCafeSDK = true;
    public boolean mUseNaverCafeWidget = false;
    private int mTrackingTool = TRACKING_TOOL_NONE;
    
    /**
     * Synchronized so that concurrent first calls create only one instance; later calls return
     * that same object until release clears it.
     */
    public static synchronized TelsanorSDKOption getInstance() {
         if(sInstance == null) {
             sInstance = new TelsanorSDKOption();
         }
         return sInstance;
     }
    
    /**
     * Clears only the shared reference. An instance a caller already holds keeps its fields, and
     * the next getInstance builds a fresh one with defaults.
     */
    public void release() {
        Log.v(TAG, "release()");
        sInstance = null;
    }
    
    /**
     * Reads every metadata-backed option in turn; the four setters touch separate fields, so their
     * order does not change the result.
     */
    public void setVariableFromMeta(Context context) {
        setLoginTypeFromMeta(context);
        setExitDialogBannerFromMeta(context);
        setNotificationSmallIconFromMeta(context);
        setTrackingToolFromMeta(context);
    }
    
    public int getLoginType() {
        return mLoginType;
    }
    
    /**
     * A key that is missing or not "yes" adds no bit. Bits are only ORed in, never cleared, so a
     * second call on the same instance keeps the earlier flags. Example: nextmove and google set
     * to "Yes" give 0x0001 | 0x0100 = 0x0101, logged as 257.
     */
    public int setLoginTypeFromMeta(Context context) {
        Log.v(TAG, "getLoginTypeFromMeta()");
        
        String szUseLoginNextmove = BaseTools.getMetadata(context, "com.telsanor.sdk.use.login.nextmove");
        String szUseLoginNaver = BaseTools.getMetadata(context, "com.telsanor.sdk.use.login.naver");
        String szUseLoginGoogle = BaseTools.getMetadata(context, "com.telsanor.sdk.use.login.google");
        String szUseLoginFacebook = BaseTools.getMetadata(context, "com.telsanor.sdk.use.login.facebook");

        if (szUseLoginNextmove != null && szUseLoginNextmove.equalsIgnoreCase("yes")) {
            mLoginType |= LOGIN_TYPE_NEXTMOVE;
        }
        if (szUseLoginNaver != null && szUseLoginNaver.equalsIgnoreCase("yes")) {
            mLoginType |= LOGIN_TYPE_NAVER;
        }
        if (szUseLoginGoogle != null && szUseLoginGoogle.equalsIgnoreCase("yes")) {
            mLoginType |= LOGIN_TYPE_GOOGLE;
        }
        if (szUseLoginFacebook != null && szUseLoginFacebook.equalsIgnoreCase("yes")) {
            mLoginType |= LOGIN_TYPE_FACEBOOK;
        }

        Log.v(TAG, "getLoginTypeFromMeta() mLoginType: [" + mLoginType + "]");
        return mLoginType;
    }
    
    public int getExitDialogBanner() {
        return mExitDialogBanner;
    }
    
    /**
     * When the key is absent the previous value is kept, 0 by default; otherwise the resource name
     * is turned into a drawable id through ResUtils.
     */
    public int setExitDialogBannerFromMeta(Context context) {
        Log.v(TAG, "setExitDialogBannerFromMeta()");

        String szExitDialogBanner = BaseTools.getMetadata(context, "com.telsanor.sdk.exit.dialog.banner");
        if(szExitDialogBanner != null) {
            mExitDialogBanner = ResUtils.getDrawableId(context, szExitDialogBanner);
        }

        Log.v(TAG, "setExitDialogBannerFromMeta() mExitDialogBanner: [" + mExitDialogBanner + "]");
        return mExitDialogBanner;
    }
    
    public int getNotificationSmallIcon() {
        return mNotificationSmallIcon;
    }
    
    /**
     * Same pattern as the exit banner: the named drawable becomes the small icon id, and a missing
     * key leaves the old value in place.
     */
    public int setNotificationSmallIconFromMeta(Context context) {
        Log.v(TAG, "setNotificationSmallIconFromMeta()");
        
        String szNotificationSmallIcon = BaseTools.getMetadata(context, "com.telsanor.sdk.notification.small.icon");
        if(szNotificationSmallIcon != null) {
            mNotificationSmallIcon = ResUtils.getDrawableId(context, szNotificationSmallIcon);
        }

        Log.v(TAG, "setNotificationSmallIconFromMeta() mNotificationSmallIcon: [" + mNotificationSmallIcon + "]");
        return mNotificationSmallIcon;
    }
    
    public boolean getUseNaverCafeSDK() {
        return mUseNaverCafeSDK;
    }
    
    public boolean getUseNaverCafeWidget() {
        return mUseNaverCafeWidget;
    }

    public int getTrackingTool() {
        return mTrackingTool;
    }
    
    /**
     * Works like setLoginTypeFromMeta: each "yes" key ORs in its flag and nothing is cleared.
     * Party track and appsflyer enabled give 0x0001 | 0x0100 = 257.
     */
    public int setTrackingToolFromMeta(Context context) {
        Log.v(TAG, "setTrackingToolFromMeta()");
        
        String szUseTrackingPartyTrack = BaseTools.getMetadata(context, "com.telsanor.sdk.use.tracking.party.track");
        String szUseTrackingAdbrix= BaseTools.getMetadata(context, "com.telsanor.sdk.use.tracking.adbrix");
        String szUseTrackingAppsFlyer = BaseTools.getMetadata(context, "com.telsanor.sdk.use.tracking.appsflyer");

        if (szUseTrackingPartyTrack != null && szUseTrackingPartyTrack.equalsIgnoreCase("yes")) {
            mTrackingTool |= TRACKING_TOOL_PARTY_TRACK;
        }
        if (szUseTrackingAdbrix != null && szUseTrackingAdbrix.equalsIgnoreCase("yes")) {
            mTrackingTool |= TRACKING_TOOL_AD_BRIX;
        }
        if (szUseTrackingAppsFlyer != null && szUseTrackingAppsFlyer.equalsIgnoreCase("yes")) {
            mTrackingTool |= TRACKING_TOOL_APPSFLYER;
        }
        Log.v(TAG, "setTrackingToolFromMeta() mTrackingTool: [" + mTrackingTool + "]");
        
        return mTrackingTool;
    }
    
}
