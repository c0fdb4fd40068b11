package com.telsanor.platform.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telsanor.platform.android.base.AppConfig.Mode;
import com.telsanor.platform.android.base.AppConfig.Store;
import com.telsanor.platform.android.base.util.BaseLog;
import com.telsanor.platform.android.base.util.BaseTools;

public class Environment {
    private static final String TAG = Environment.class.getName();
    protected static Environment sInstance = null;
    private String mMainActivityName = null;
    private Store mStore = null;
    private Mode mSDKMode = null;
    private Mode mPaymentMode = null;
    private boolean mCheckPaymentJar = true;

    /**
     * Environment 싱글턴 객체 반환
     *
     * @return
     */
    public static synchronized Environment getInstance() {
        if (sInstance == null) {
            sInstance = new Environment();
        }
        return sInstance;
    }

    /**
     * Environment 객체 변수 초기화
     *
     */
    public void release() {
        BaseLog.v(TAG, "release()");
        sInstance = null;
        mMainActivityName = null;
        mStore = null;
        mSDKMode = null;
        mPaymentMode = null;
    }

    /**
     * Payment(결제 관련) 및 Meta 정보 셋팅
     *
     * @param context
     */
    public void setVariable(Context context) {
        setPaymentModeFromMeta(context); // 결제 모드 <meta-data/>가 있으면 DeepLink보다 먼저 설정한다.
        setPaymentModeFromDeeplink(context); //앱 실행시 인텐트(DeepLink)로 넘어온 결제 모드 데이터를 설정한다.
        setVariableFromMeta(context); // mainfest.xml에 등록되어 있는 <meta-data/>를  설정한다.
    }

    /**
     * Merifest.xml에 설정된 <meta-data/>를  설정한다.
     *
     * @param context
     */
    public void setVariableFromMeta(Context context) {
        setMainActivityNameFromMeta(context); //메인 Activity명
        setStoreFormMeta(context); //Store 모드
        setSDKModeFromMeta(context); //SDK 모드
        setCheckPaymentJarFromMeta(context); //결제 라이브러리 체크 유무
    }

    /**
     * 메인 Activity명 반환
     *
     * @return
     */
    public String getMainActivityName() {
        return mMainActivityName;
    }

    /**
     * Merifest.xml에 설정된 <meta-data/>값중 메인 Activity명 설정
     *
     * @param context
     * @return
     */
    public String setMainActivityNameFromMeta(Context context) {
        BaseLog.v(TAG, "setMainActivityNameFromMeta()");

        if (mMainActivityName == null) {
            mMainActivityName = BaseTools.getMetadata(context, "com.telsanor.sdk.mainActivityName");
        }
        return mMainActivityName;
    }

    public Store getStore() {
        return mStore;
    }

    public Store setStoreFormMeta(Context context) {
        BaseLog.v(TAG, "setStoreFormMeta()");
        if (mStore == null) {
            String comTelsanorSDKStore = BaseTools.getMetadata(context, "com.telsanor.sdk.store");
            if (comTelsanorSDKStore != null) {
                mStore = Store.fromString(comTelsanorSDKStore);
            }
        }
        return mStore;
    }

    public Mode getSDKMode() {
        return mSDKMode;
    }

    public Mode setSDKModeFromMeta(Context context) {
        BaseLog.v(TAG, "setSDKModeFromMeta()");
        if (mSDKMode == null) {
            String comTelsanorSdkMode = BaseTools.getMetadata(context, "com.telsanor.sdk.mode");
            if (comTelsanorSdkMode != null) {
                mSDKMode = Mode.fromString(comTelsanorSdkMode);
            }
        }
        BaseLog.v(TAG, "setSDKModeFromMeta() mSDKMode: [" + mSDKMode + "]");
        return mSDKMode;
    }

    public Mode getPaymentMode() {
        BaseLog.v(TAG, "getPaymentMode() mPaymentMode: [" + mPaymentMode + "]");
        return mPaymentMode;
    }

    /**
     * 앱 실행시 인텐트(DeepLink)로 넘어온 결제 모드 데이터를 설정한다.
     *
     * @param context
     * @return
     */
    public Mode setPaymentModeFromDeeplink(Context context) {
        BaseLog.v(TAG, "setPaymentModeFromDeeplink()");
        if (mPaymentMode == null) {
            // 결제 기본 모드는 운영으로 잡아준다.
            mPaymentMode = Mode.PRODUCTION;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // 앱을 처음 실행시 인텐트로 넘어온 결제 모드 데이터가 있으면 설정
                Intent intent = activity.getIntent();
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        String uri = data.toString();
                        BaseLog.v(TAG, "onCreate() uri: [" + uri + "]");

                        if (uri.equalsIgnoreCase("nextmove://payment.development")) {
                            mPaymentMode = Mode.DEVELOPMENT;
                        }
                    }
                }
            }
        }
        BaseLog.v(TAG, "setPaymentModeFromDeeplink() mPaymentMode: [" + mPaymentMode + "]");
        return mPaymentMode;
    }

    /**
     * Merifest.xml에 설정된 <meta-data/>값중 결제 모드를 설정한다.
     *
     * @param context
     * @return
     */
    public Mode setPaymentModeFromMeta(Context context) {
        BaseLog.v(TAG, "setPaymentModeFromMeta()");
        if (mPaymentMode == null) {
            String comTelsanorPaymentMode = BaseTools.getMetadata(context, "com.telsanor.payment.mode");
            if (comTelsanorPaymentMode != null) {
                mPaymentMode = Mode.fromString(comTelsanorPaymentMode);
            }
        }
        BaseLog.v(TAG, "setPaymentModeFromMeta() mPaymentMode: [" + mPaymentMode + "]");
        return mPaymentMode;
    }

    /**
     * 결제 라이브러리 체크 유무 반환
     *
     * @return TRUE:체크, FALSE: NO체크(결제 모드가 운영이면 항상 true)
     */
    public boolean getCheckPaymentJar() {
        BaseLog.v(TAG, "getCheckPaymentJar()");
        boolean returnValue = mCheckPaymentJar;
        if (getPaymentMode() != null) {
            if (getPaymentMode() == Mode.PRODUCTION) {
                returnValue = true;
            }
        }

        return returnValue;
    }

    /**
     * 결제 라이브러리 체크 유무 셋팅
     *
     * @return TRUE:체크, FALSE: NO체크
     */
    public boolean setCheckPaymentJarFromMeta(Context context) {
        BaseLog.v(TAG, "setCheckPaymentJarFromMeta()");
        //메타 정보가 있으면 YES인 경우에만 결제 라이브러리를 체크한다.
        String comTelsanorCheckPaymentJar = BaseTools.getMetadata(context, "com.telsanor.check.payment.jar");
        if (comTelsanorCheckPaymentJar != null) {
            mCheckPaymentJar = comTelsanorCheckPaymentJar.equalsIgnoreCase("yes");
        }
        BaseLog.v(TAG, "setCheckPaymentJarFromMeta() mCheckPaymentJar: [" + mCheckPaymentJar + "]");
        return mCheckPaymentJar;
    }

    /**
     * Alert Diaog
     *
     * @param msg 메시지
     */
    private void showAlertDialog(Context context, String msg) {

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("알림")
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .create();
        dialog.show();

    }

    /**
     * Store, SDK Mode, Payment Mode 값을 체크한다.
     *
     * @param context
     * @return TRUE:정상, FALSE:비정상
     */
    public boolean okEnvironment(Context context) {
        boolean result = false;
        BaseLog.v(TAG, "okEnvironment()");
        Store store = getStore();
        if (store == null) {
            showAlertDialog(context, "Store 정보가 없습니다.");
        } else {
            Mode sdkMode = getSDKMode();
            if (sdkMode == null) {
                showAlertDialog(context, "SDK Mode 정보가 없습니다.");
            } else {
                Mode paymentMode = getPaymentMode();
                if (paymentMode == null) {
                    showAlertDialog(context, "Payment Mode 정보가 없습니다.");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }
}
