/*
 * Holds fixed integer codes grouped by feature; every value here is distinct, and each group keeps
 * to its own thousands block.
 */
package com.telsanor.platform.android.base;

public class NMRequestCode {

    //Google SDK
    public static final int GOOGLE_SDK_HELPER_GET_TOKEN = 1001;
    /**
     * Codes within one group run in sequence from their block's first value, as 1001 to 1003 here.
     */
    public static final int GOOGLE_SDK_HELPER_RESOLVE_ERROR = 1002;
    public static final int GOOGLE_SDK_HELPER_ERROR = 1003;

    //Google 결제
    public static final int GOOGLE_PAYMENT_REQUEST_CODE = 3001;

    //PaymentBridge 결제
    public static final int PAYMENT_BRIDGE_REQUEST_CODE = 2001;

    //Default WebView
    public static final int DEFAULT_WEBVIEW_FILECHOOSER_NORMAL_REQ_CODE = 4001;
    public static final int DEFAULT_WEBVIEW_FILECHOOSER_LOLLIPOP_REQ_CODE = 4002;
}
