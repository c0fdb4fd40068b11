/*
 * Stores app settings and user session values in one private SharedPreferences file, reached
 * through a lazily created singleton. Callers must call init with a Context first; the
 * SharedPreferences object and a single shared Editor are then built from that Context and reused
 * by every accessor. Getters fall back to a default ("", 0, false, true or a given position) when
 * the preferences are unavailable, and setters and removers put or remove one key and then commit
 * synchronously. A few methods derive values instead of passing them through: a device id
 * generated once and cached, a registration id tied to the app version, and per-id notices hidden
 * until the date changes.
 */
package com.telsanor.platform.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;

import com.telsanor.platform.android.base.AppConfig;

import java.text.DateFormat;
import java.util.Date;

public class PreferenceUtil {

    private static final String TAG = PreferenceUtil.class.getName();

    /**
     * Name of the preferences file, opened in MODE_PRIVATE so only this app can read it.
     */
    private static final String prefName = "com.telsanor.platform.PREFERENCE_FILE_KEY";
    private static final String KEY_AGREE_POLICY = "agreePolicy";
    private static final String KEY_POLICY_AGREE_TIME = "policyAgreeTime";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_SHOW_NOTICE = "showNotice";
    private static final String KEY_GOOGLE_PROJ_NUM = "googleProjNum";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_TOKEN = "userToken";
    private static final String KEY_ACCOUNT= "account";
    private static final String KEY_SECRET_KEY = "secretKey";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_GCM_REG_ID = "registrationId";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_NEXT_UI_TUTORIAL = "nextUITutorial";
    private static final String KEY_NEXT_UI_POS_X = "nextUIPosX";
    private static final String KEY_NEXT_UI_POS_Y = "nextUIPosY";
    private static final String KEY_GCM_NOTIFICATION_ID = "KEY_GCM_NOTIFICATION_ID";
    private static final String KEY_STORE_INFO = "KEY_STORE_INFO";
    private static final String KEY_PERMISSION_START = "KEY_PERMISSION_START";
    private static final String KEY_GOOGLE_LOGINED = "KEY_GOOGLE_LOGINED";


    /**
     * Created on the first getInstance call; it holds no Context until init runs.
     */
    private static PreferenceUtil sInstance = null;
    private Context mContext = null;
    private SharedPreferences mPrefs = null;
    /**
     * One Editor shared by all writes; each write commits right away, so anything put through it
     * is flushed by the next commit.
     */
    private SharedPreferences.Editor mEditor = null;

    private PreferenceUtil() {
        BaseLog.v(TAG, "PreferenceUtil()");
    }

    /**
     * Synchronized so that concurrent first calls still produce a single instance.
     */
    public static synchronized PreferenceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceUtil();
        }
        return sInstance;
    }

    /**
     * Builds the preferences and editor eagerly; a second call with another Context only replaces
     * mContext, because the cached mPrefs and mEditor are already non-null and are kept.
     */
    public void init(Context context) {
        BaseLog.v(TAG, "init()");
        this.mContext = context;
        getSharedPreferencesEditor();
        BaseLog.v(TAG, "init() prefs: " + this.mPrefs + ", editor: " + this.mEditor);
    }

    /**
     * Opens the file lazily from mContext, so init must have run before the first call.
     */
    private SharedPreferences getSharedPreferences() {

        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    /**
     * Returns null only when getSharedPreferences returns null; otherwise the editor is created
     * once and reused.
     */
    private SharedPreferences.Editor getSharedPreferencesEditor() {
        if (mEditor == null) {
            if (getSharedPreferences() == null) {
                return mEditor;
            } else {
                mEditor = mPrefs.edit();
            }
        }
        return mEditor;
    }

    public String getAgreePolicy() {
        if (getSharedPreferences() == null) {
            return "";
        }
        return mPrefs.getString(KEY_AGREE_POLICY, "");
    }

    public void setAgreePolicy(String yn) {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putString(KEY_AGREE_POLICY, yn);
        // commit() writes to storage synchronously on the calling thread.
        mEditor.commit();
    }

    public void removeAgreePolicy() {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.remove(KEY_AGREE_POLICY);
        mEditor.commit();
    }

    /**
     * Returns 0 when no agreement time has been stored.
     */
    public long getPolicyAgreeTime() {
        if (getSharedPreferences() == null) {
            return 0;
        }
        return mPrefs.getLong(KEY_POLICY_AGREE_TIME, 0);
    }

    public void setPolicyAgreeTime(long time) {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putLong(KEY_POLICY_AGREE_TIME, time);
        mEditor.commit();
    }

    public void removePolicyAgreeTime() {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.remove(KEY_POLICY_AGREE_TIME);
        mEditor.commit();
    }

    /**
     * Each value is written and committed separately, alias first.
     */
    public void setAppInfo(String alias, String googleProjNum) {
        setAlias(alias);
        setGoogleProjNum(googleProjNum);
    }

    public String getAlias() {
        String alias = "";

        if (getSharedPreferences() != null) {
            alias = mPrefs.getString(KEY_ALIAS, "");
        }

        BaseLog.v(TAG, "getAlias() alias: " + alias);
        return alias;
    }

    public void setAlias(String alias) {
        BaseLog.v(TAG, "setAlias() alias: " + alias);

        if (getSharedPreferencesEditor() == null) {
            return;
        }

        mEditor.putString(KEY_ALIAS, alias);
        mEditor.commit();
    }

    public String getGoogleProjNum() {
        if (getSharedPreferences() == null) {
            return "";
        }
        return mPrefs.getString(KEY_GOOGLE_PROJ_NUM, "");
    }

    public void setGoogleProjNum(String googleProjNum) {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putString(KEY_GOOGLE_PROJ_NUM, googleProjNum);
        mEditor.commit();
    }

    /**
     * Writes id, token and secret key in that order, each with its own commit.
     */
    public void setUserInfo(String userId, String userToken, String secretKey) {
        setUserId(userId);
        setUserToken(userToken);
        setSecretKey(secretKey);
    }

    /**
     * Clears id, token and secret key but leaves the stored account untouched.
     */
    public void removeUser() {
        removeUserId();
        removeUserToken();
        removeSecretKey();
    }

    public String getAccount() {
        if (getSharedPreferences() == null) {
            return "";
        }
        return mPrefs.getString(KEY_ACCOUNT, "");
    }

    public void setAccount(String account) {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putString(KEY_ACCOUNT, account);
        mEditor.commit();
    }

    public void removeAccount() {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.remove(KEY_ACCOUNT);
        mEditor.commit();
    }

    public String getUserId() {
        if (getSharedPreferences() == null) {
            return "";
        }
        return mPrefs.getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putString(KEY_USER_ID, userId);
        mEditor.commit();
    }

    public void removeUserId() {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.remove(KEY_USER_ID);
        mEditor.commit();
    }

    public String getUserToken() {
        if (getSharedPreferences() == null) {
            return "";
        }
        return mPrefs.getString(KEY_USER_TOKEN, "");
    }

    public void setUserToken(String userToken) {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putString(KEY_USER_TOKEN, userToken);
        mEditor.commit();
    }

    public void removeUserToken() {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.remove(KEY_USER_TOKEN);
        mEditor.commit();
    }

    public String getSecretKey() {
        if (getSharedPreferences() == null ) {
            return "";
        }
        return mPrefs.getString(KEY_SECRET_KEY, "");
    }

    public void setSecretKey(String secretKey) {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putString(KEY_SECRET_KEY, secretKey);
        mEditor.commit();
    }

    public void removeSecretKey() {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.remove(KEY_SECRET_KEY);
        mEditor.commit();
    }

    /**
     * Returns the stored id or, on first use, creates one with BaseTools.createDeviceUUID and
     * persists it, so later calls return the same value. It uses mPrefs and mEditor directly, so
     * init must have run first.
     */
    public String getDeviceId(Context context) {
        String deviceId;
        deviceId = mPrefs.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = BaseTools.createDeviceUUID(context);
            mEditor.putString(KEY_DEVICE_ID, deviceId);
            mEditor.commit();
        }
        return deviceId;
    }

    /**
     * Returns "" when no id is stored or when it was saved under another app version. For example,
     * an id stored while the version was 3 yields "" once the app reports version 4.
     */
    public String getRegistrationId(Context context) {
        String registrationId = mPrefs.getString(KEY_GCM_REG_ID, "");

        if (TextUtils.isEmpty(registrationId)) {
            BaseLog.v(TAG, "Registration not found.");
            return "";
        }

        // The Integer.MIN_VALUE default means an id stored without a version matches only if the
        // current version is also Integer.MIN_VALUE.
        int registeredVersion = mPrefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = BaseTools.getAppVersion(context);

        if (registeredVersion != currentVersion) {
            BaseLog.v(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    public void storeRegistrationId(Context context, String regId) {
        int appVersion = BaseTools.getAppVersion(context);

        BaseLog.v(TAG, "Saving regId on app version " + appVersion);

        // Uses its own Editor so that the id and its app version are written together in a single
        // commit and stay paired.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(KEY_GCM_REG_ID, regId);
        editor.putInt(KEY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * The key is "showNotice_" plus the id, and its value is the date on which the notice was
     * hidden. The notice shows unless that value equals today's formatted date, so a notice hidden
     * today shows again once getToday returns a different string.
     */
    public boolean isShowNotice(String id) {
        boolean show = false;

        if (getSharedPreferences() != null) {
            if (!getToday().equals(mPrefs.getString(KEY_SHOW_NOTICE + "_" + id, ""))) {
                show = true;
            }
        } else {
            if (!getToday().equals("")) {
                show = true;
            }
        }

        return show;
    }

    /**
     * Records today's date under the notice's key; isShowNotice then returns false for the rest of
     * the day.
     */
    public void hideNoticeToday(String id) {
        String today = getToday();
        BaseLog.v("Notice[" + id + "] no more : " + today);

        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putString(KEY_SHOW_NOTICE + "_" + id, today);
        mEditor.commit();
    }

    /**
     * Formats the current date in the default locale and time zone with MEDIUM style, so a change
     * of locale also changes the string and makes hidden notices show again.
     */
    private String getToday() {
        DateFormat dfm = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return dfm.format(new Date());
    }

    /**
     * Stored values are pixels. When nothing is stored, each default coordinate in defaultPos is
     * converted from dp with BaseTools.dp2Pixel. If the preferences are unavailable, the result is
     * (0, 0) and not the default.
     */
    public Point getNextUIPosition(Context context, Point defaultPos) {
        Point pos;

        if (getSharedPreferences() != null) {
            int x = mPrefs.getInt(KEY_NEXT_UI_POS_X, BaseTools.dp2Pixel(context, defaultPos.x));
            int y = mPrefs.getInt(KEY_NEXT_UI_POS_Y, BaseTools.dp2Pixel(context, defaultPos.y));
            pos = new Point(x, y);
        } else {
            pos = new Point(0, 0);
        }

        return pos;
    }

    /**
     * Stores p's coordinates as given, with no conversion, so callers must pass pixels to match
     * what getNextUIPosition reads back.
     */
    public void setNextUIPosition(Point p) {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putInt(KEY_NEXT_UI_POS_X, p.x);
        mEditor.putInt(KEY_NEXT_UI_POS_Y, p.y);
        mEditor.commit();
    }


    /**
     * Returns true until hideNextUITutorial has stored false.
     */
    public boolean isShowNextUITutorial() {
        if (getSharedPreferences() != null) {
            return mPrefs.getBoolean(KEY_NEXT_UI_TUTORIAL, true);
        } else {
            return true;
        }
    }

    public void hideNextUITutorial() {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putBoolean(KEY_NEXT_UI_TUTORIAL, false);
        mEditor.commit();
    }


    public void setGCMNotificationID(int notificationID) {
        if (getSharedPreferencesEditor() == null) {
            return;
        }
        mEditor.putInt(KEY_GCM_NOTIFICATION_ID, notificationID);
        mEditor.commit();
    }
    /**
     * Returns 0 when no id has been stored.
     */
    public int getGCMNotificationID() {
        if (getSharedPreferences() != null) {
            return mPrefs.getInt(KEY_GCM_NOTIFICATION_ID, 0);
        }
        return 0;
    }


    /**
     * A null store is ignored and the previously stored name stays in place; otherwise only the
     * store's name is persisted.
     */
    public void setStore(AppConfig.Store store) {

        if(store != null) {
            if (getSharedPreferencesEditor() == null) {
                return;
            }
            mEditor.putString(KEY_STORE_INFO, store.getName());
            mEditor.commit();
        }
    }

    /**
     * When no name is stored, null is passed to AppConfig.Store.fromString, and the result is
     * whatever that method returns for null.
     */
    public AppConfig.Store getStore() {

        AppConfig.Store store = null;
        if (getSharedPreferences() != null) {
            String storeName = mPrefs.getString(KEY_STORE_INFO, null);
            store = AppConfig.Store.fromString(storeName);
        }

        return store;
    }

    /**
     * Persists the flag only when an editor is available; otherwise the call does nothing.
     */
    public void setPermissionStart(boolean isStart) {
        if(getSharedPreferencesEditor() != null) {
            mEditor.putBoolean(KEY_PERMISSION_START, isStart);
            mEditor.commit();
        }
    }

    public boolean getPermissionStart() {

        boolean isStart = false;
        if (getSharedPreferences() != null) {

            isStart = mPrefs.getBoolean(KEY_PERMISSION_START, false);
        }

        return isStart;
    }



    public void setGoogleLogined(boolean isLogined) {
        if(getSharedPreferencesEditor() != null) {
            mEditor.putBoolean(KEY_GOOGLE_LOGINED, isLogined);
            mEditor.commit();
        }
    }

    /**
     * Returns false when the flag was never set or the preferences are unavailable.
     */
    public boolean getGoogleLogined() {

        boolean isLogined = false;
        if (getSharedPreferences() != null) {

            isLogined = mPrefs.getBoolean(KEY_GOOGLE_LOGINED, false);
        }

        return isLogined;
    }




}
