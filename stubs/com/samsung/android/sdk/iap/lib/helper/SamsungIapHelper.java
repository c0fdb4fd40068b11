// Stand-in for Samsung's in-app purchase helper. The store answers unpaid in every operation mode:
// a payment ends in the store's common error (-1002) through the payment listener. One helper
// serves the process until it is disposed.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

public class SamsungIapHelper {
    public static final int IAP_ERROR_COMMON = -1002;

    static SamsungIapHelper instance;

    private final int mode;

    protected SamsungIapHelper(int mode) {
        this.mode = mode;
    }

    public static SamsungIapHelper getInstance(Context context, int mode) {
        if (instance == null) {
            instance = new SamsungIapHelper(mode);
        }
        return instance;
    }

    public void startPayment(String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
        Log.i("SamsungIapHelper", "startPayment " + itemId + ", mode " + mode);
        listener.onPayment(new ErrorVo(IAP_ERROR_COMMON, "Payment was not approved"), null);
    }

    public void dispose() {
        instance = null;
    }
}
