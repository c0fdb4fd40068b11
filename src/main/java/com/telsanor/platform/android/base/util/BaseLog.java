package com.telsanor.platform.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.telsanor.platform.android.base.AppConfig.Mode;
import com.telsanor.platform.android.base.Environment;

import java.util.Locale;

/**
 * Log Class
 */
public class BaseLog {
    private static String TAG = "TelsanorSDK";
    private static boolean LOG = true;

    public static void debugMode(boolean isDebug) {
        LOG = isDebug;
    }

    /**
     * Log flag 설정
     *
     * @param log Log Enable or Disable
     */
    public static void setEnable(boolean log) {
        LOG = log;
    }

    /**
     * Log flag 반환
     *
     * @return Log Flag
     */
    public static boolean isEnable() {
        return LOG;
    }

    /**
     * SDK Library Tag
     *
     * @return SDK Library Tag
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * SDK Library Tag
     *
     * @return SDK Library Tag + Sub Tag
     */
    public static String getTag(String subTag) {
        if (subTag == null || subTag.isEmpty()) {
            return TAG;
        }
        return TAG + "::" + subTag;
    }

    /**
     * verbose Log
     *
     * @param arg 메시지
     */
    public static void v(Object arg) {
        if (LOG) {
            String message = (arg == null ? "Log message object is NULL" : arg.toString());
            Log.v(getTag(), message);
        }
    }

    /**
     * verbose Log
     *
     * @param tag     Tag
     * @param message 메시지
     */
    public static void v(String tag, String message) {
        if (LOG)
            Log.v(getTag(tag), message);
    }

    /**
     * verbose Log
     *
     * @param tag           Tag
     * @param formatMessage 포맷 메시지
     * @param args          인자
     */
    public static void v(String tag, String formatMessage, Object... args) {
        if (LOG)
            Log.v(getTag(tag), String.format(Locale.getDefault(), formatMessage, args));
    }

    /**
     * debug Log
     *
     * @param arg 메시지
     */
    public static void d(Object arg) {
        if (LOG) {
            String message = (arg == null ? "Log message object is NULL" : arg.toString());
            Log.d(getTag(), message);
        }
    }

    /**
     * debug Log
     *
     * @param tag     Tag
     * @param message 메시지
     */
    public static void d(String tag, String message) {
        if (LOG)
            Log.d(getTag(tag), message);
    }

    /**
     * debug Log
     *
     * @param tag           Tag
     * @param formatMessage 포맷 메시지
     * @param args          인자
     */
    public static void d(String tag, String formatMessage, Object... args) {
        if (LOG)
            Log.d(getTag(tag), String.format(Locale.getDefault(), formatMessage, args));
    }

    /**
     * information Log
     *
     * @param arg 메시지
     */
    public static void i(Object arg) {
        if (LOG) {
            String message = (arg == null ? "Log message object is NULL" : arg.toString());
            Log.i(getTag(), message);
        }
    }

    /**
     * information Log
     *
     * @param tag     Tag
     * @param message 메시지
     */
    public static void i(String tag, String message) {
        if (LOG)
            Log.i(getTag(tag), message);
    }

    /**
     * information Log
     *
     * @param tag           Tag
     * @param formatMessage 포맷 메시지
     * @param args          인자
     */
    public static void i(String tag, String formatMessage, Object... args) {
        if (LOG)
            Log.i(getTag(tag), String.format(Locale.getDefault(), formatMessage, args));
    }

    /**
     * warning Log
     *
     * @param arg 메시지
     */
    public static void w(Object arg) {
        if (LOG) {
            String message = (arg == null ? "Log message object is NULL" : arg.toString());
            Log.w(getTag(), message);
        }
    }

    /**
     * warning Log
     *
     * @param tag     Tag
     * @param message 메시지
     */
    public static void w(String tag, String message) {
        if (LOG)
            Log.w(getTag(tag), message);
    }

    /**
     * warning Log
     *
     * @param tag           Tag
     * @param formatMessage 포맷 메시지
     * @param args          인자
     */
    public static void w(String tag, String formatMessage, Object... args) {
        if (LOG)
            Log.w(getTag(tag), String.format(Locale.getDefault(), formatMessage, args));
    }

    /**
     * error Log
     *
     * @param arg 메시지
     */
    public static void e(Object arg) {
        if (LOG) {
            String message = (arg == null ? "Log message object is NULL" : arg.toString());
            Log.e(getTag(), message);
        }
    }

    /**
     * error Log
     *
     * @param tag     Tag
     * @param message 메시지
     */
    public static void e(String tag, String message) {
        if (LOG)
            Log.e(getTag(tag), message);
    }

    /**
     * error Log
     *
     * @param tag           Tag
     * @param formatMessage 포맷 메시지
     * @param args          인자
     */
    public static void e(String tag, String formatMessage, Object... args) {
        if (LOG)
            Log.e(getTag(tag), String.format(Locale.getDefault(), formatMessage, args));
    }

    /**
     * 설정된 SDK MODE에 따라 개발자에게 로그를 노출한다.(테스트 단계에서 유용) <br/>
     * release 인 경우, log 남기는 경우
     * develop 인 경우, toast 를 띄워 보여주는 경우
     *
     * @param sdkMode SDK MODE
     * @param message 내용
     */
    public static void showLog(final Activity activity, Mode sdkMode, final String message) {
        if (sdkMode != null && sdkMode == Mode.PRODUCTION) {
            v(TAG, message);
        } else {
            activity.runOnUiThread(new Runnable() { //ui 쓰레드 이슈 방지
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void showLog(Context context, String message) {
        showLog(Environment.getInstance().getSDKMode(), context, message);
    }

    public static void showLog(Mode sdkMode, Context context, String message) {
        if (sdkMode != null) {
            if (sdkMode == Mode.PRODUCTION) {
                v(TAG, message);
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            v(TAG, message);
        }
    }
}
