package com.telsanor.platform.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Tools Class
 */
public class BaseTools {
    private static final String TAG = BaseTools.class.getName();

    /**
     * SDK 서버 전송용 Date Format
     */
    public static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        // The 'Z' marks UTC, so the time is written in UTC, not the device's zone.
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 클라이언트에서 출력용 Date Format
     */
    public static SimpleDateFormat clientDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    /**
     * metadata 가 존재하는지 확인한다.
     *
     * @param context Context
     * @return metadata 의 존재 결과
     */
    public static boolean hasMetadata(Context context, String key) {
        boolean hasMetadata = false;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai == null) {
                BaseLog.w("Tools.getMetadata :: ApplicationInfo is NULL");
            } else if (ai.metaData == null) {
                BaseLog.w("Tools.getMetadata :: MetaData is NULL");
            } else {
                hasMetadata = ai.metaData.keySet().contains(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            BaseLog.w("Tools.getMetadata :: NameNotFoundException - " + e.getMessage());
        }
        return hasMetadata;
    }

    /**
     * metadata 값을 읽어온다.
     *
     * @param context Context
     * @return 읽어온 값
     */
    public static String getMetadata(Context context, String key) {
        String metaData = getMetadata(context, key, String.class);

        if (metaData == null) {
            BaseLog.showLog(context, "meta " + key + " 값이 없습니다.");
        }

        return metaData;
    }

    /**
     * metadata 값을 읽어온다.
     *
     * @param context Context
     * @param <T>     사용자가 정의하는 변수의 타입
     * @param type    값을 읽어오고자 하는 변수의 Class 정보
     * @return 읽어온 값
     */
    public static <T> T getMetadata(Context context, String key, Class<T> type) {
        T metaData = null;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (ai == null) {
                BaseLog.w("Tools.getMetadata :: ApplicationInfo is NULL");
            } else if (ai.metaData == null) {
                BaseLog.w("Tools.getMetadata :: MetaData is NULL");
            } else {
                Object value = ai.metaData.get(key);
                // The system stores a value such as "1001" as a number; String callers get its text.
                metaData = type.cast(type == String.class && value != null ? value.toString() : value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            BaseLog.w("Tools.getMetadata :: NameNotFoundException - " + e.getMessage());
        }
        return metaData;
    }

    /**
     * 디바이스의 App Version 값을 반환한다.
     *
     * @param context Context
     * @return App Version
     */
    public static int getAppVersion(Context context) {
        return getAppVersionCode(context);
    }

    /**
     * 디바이스의 App Version 값을 반환한다.
     *
     * @param context Context
     * @return App Version
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = -1;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            BaseLog.d(TAG, "versionCode:" + packageInfo.versionCode);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            BaseLog.e(TAG, "", e);
        }

        return versionCode;
    }

    /**
     * 디바이스의 App Version 값을 반환한다.
     *
     * @param context Context
     * @return App Version
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            BaseLog.d(TAG, "versionName:" + packageInfo.versionName);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            BaseLog.e(TAG, "", e);
        }

        return versionName;
    }

    /**
     * DP 사이즈를 Pixel 사이즈로 변환한다.
     *
     * @param context Context
     * @param dp      Density Pixel
     * @return Pixel
     */
    public static int dp2Pixel(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * TextView의 클릭 가능한 대상을 설정한다.
     *
     * @param tv    대상 TextView
     * @param cSpan 클릭시 동작할 메소드를 포함한 객체
     */
    public static void textViewClickableSpan(TextView tv, ClickableSpan cSpan) {
        textViewClickableSpan(tv, 0, tv.getText().length(), cSpan);
    }

    /**
     * TextView의 클릭 가능한 대상을 설정한다.
     *
     * @param tv    대상 TextView
     * @param sPos  클릭 대상이 되는 문자열의 시작 위치
     * @param ePos  클릭 대상이 되는 문자열의 끝 위치
     * @param cSpan 클릭시 동작할 메소드를 포함한 객체
     */
    public static void textViewClickableSpan(TextView tv, int sPos, int ePos, ClickableSpan cSpan) {
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        ((Spannable) tv.getText()).setSpan(cSpan, sPos, ePos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 응답 URL로부터 Bitmap 객체를 생성한다.
     *
     * @param src URL
     * @return Bitmap 객체
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap result = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            result = BitmapFactory.decodeStream(input);

            input.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * 디바이스 고유 UUID 정보 생성
     *
     * @param context
     * @return
     */
    public static String createDeviceUUID(Context context) {
        final TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;

        tmDevice = "" + mTelephonyManager.getDeviceId();
        tmSerial = "" + mTelephonyManager.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();

    }

    public static Intent getLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getLaunchIntentForPackage(context.getPackageName());
    }

    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;

        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }

        return (ai != null ? pm.getApplicationLabel(ai) : "Unknown").toString();
    }

    /**
     * Returns the application icon resource id
     *
     * @param context
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public static int getAppIconResourceId(Context context) throws PackageManager.NameNotFoundException {
        final String packageName = context.getPackageName();
        final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        return applicationInfo.icon;
    }

    /**
     * 설치된 App의 Detail Setting Activity로 이동한다.
     *
     * @param context
     */
    public static void showInstalledAppDetails(Context context) {
        final int apiLevel = Build.VERSION.SDK_INT;
        final String packageName = context.getPackageName();
        final Intent intent = new Intent();

        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // above 2.3
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else { // below 2.3
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    public static Class<?> getClass(String className) {
        Class<?> clz = null;

        BaseLog.v(TAG, "getClass() className: " + className);
        if (className != null) {
            try {
                clz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return clz;
    }

    public static boolean checkClass(String className) {
        boolean returnBoolean = false;

        BaseLog.v(TAG, "checkClass() className: " + className);
        try {
            Class.forName(className);
            returnBoolean = true;
        } catch (ClassNotFoundException e) {
            BaseLog.v(TAG, "ClassNotFoundException className: " + className);
        }
        return returnBoolean;
    }

    /**
     * 클래스명과 메소드명으로 public 메소드를 얻는다. 실패 시 null 반환
     */
    public static Method getMethodQuietly(String fullClassName, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            Class<?> clazz = Class.forName(fullClassName);
            method = clazz.getMethod(methodName, parameterTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return method;
    }

    /**
     * 얻어온 메소드를 호출한다. 실패 시 null 반환
     */
    public static Object invokeMethodQuietly(Object receiver, Method method, Object... args) {
        Object result = null;
        try {
            result = method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 클래스명으로 public Constructor를 얻는다. 실패 시 null 반환
     */
    public static Constructor<?> getConstructor(String fullClassName, Class<?>... parameterTypes) {
        Constructor<?> constructor = null;
        try {
            Class<?> clazz = Class.forName(fullClassName);
            constructor = clazz.getConstructor(parameterTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructor;
    }

    /**
     * Constructor로 객체를 생성한다. 실패 시 null 반환
     */
    public static Object invokeConstructor(Constructor<?> constructor, Object... args) {
        Object instance = null;
        try {
            instance = constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }
}
