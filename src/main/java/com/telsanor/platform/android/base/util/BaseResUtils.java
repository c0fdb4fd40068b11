package com.telsanor.platform.android.base.util;

import android.content.Context;

/**
 * 리소스 유틸
 */
public class BaseResUtils {
    private final static String TAG = BaseResUtils.class.getName();

    public static int getIdentifier(Context context,String name, String defType) {
        String defPackage = context.getPackageName();
        return context.getResources().getIdentifier(name, defType, defPackage);
    }

    /**
     * Anim 리소스 ID 반환
     *
     * @param context
     * @param name
     * @return
     */
    public static int getAnimId(Context context,String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * id 리소스 ID 반환
     *
     * @param context
     * @param name
     * @return
     */
    public static int getIdId(Context context,String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * Layout 리소스 ID 반환
     *
     * @param context
     * @param name    리소스명
     * @return Resource ID
     */
    public static int getLayoutId(Context context,String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * drawable 리소스 ID 반환
     *
     * @param context
     * @param name    리소스명
     * @return Resource ID
     */
    public static int getDrawableId(Context context,String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * raw 리소스 ID 반환
     *
     * @param context
     * @param name    리소스명
     * @return Resource ID
     */
    public static int getRawId(Context context,String name) {
        return getIdentifier(context, name, "raw");
    }

    /**
     * String 리소스 ID 반환
     *
     * @param context
     * @param name    리소스명
     * @return Resource ID
     */
    public static int getStringId(Context context,String name) {
        return getIdentifier(context, name, "string");
    }
    
    /**
     * 해당 이름과 관련된 string 값을 반환한다.
     *
     * @param name 리소스 이름
     * @return Resource 값
     */
    public static String getResString(Context context,String name) {
        String res = null;

        try {
            res = context.getString(getStringId(context, name));
        } catch(Exception e) {
            BaseLog.v(TAG, name + " isn't exist.");
        }
        return res;
    }
}
