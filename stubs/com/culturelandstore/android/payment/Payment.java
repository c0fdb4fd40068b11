// Stand-in for the CultureLand store SDK's Payment. The store answers unpaid: the product list is
// empty ("retCode" "0000"), a payment ends in the store's failure code "9999" through
// paymentCallBack. It shows no page of its own.
package com.culturelandstore.android.payment;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Payment {
    private static final String TAG = "CultureLandPayment";
    private static final int PERMISSION_REQUEST_CODE = 7001;

    private final Activity activity;
    private final List<callBackListener> listeners = new ArrayList<>();
    private boolean testMode;

    public Payment(Activity activity) {
        this.activity = activity;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void addcallBackListener(callBackListener listener) {
        listeners.add(listener);
    }

    public void getProducts(String appCode) {
        String result = answer("0000", null, new JSONArray());
        for (callBackListener listener : new ArrayList<>(listeners)) {
            listener.productsCallBack(result);
        }
    }

    public void Login_to_pay(String memberId, String goodsNo, String goodsCode, String androidId, String iosId,
                             String phoneNo, String customerId, String marketType) {
        Log.i(TAG, "pay " + goodsCode + " for " + customerId + (testMode ? " (test mode)" : ""));
        String result = answer("9999", "Payment was not approved", null);
        for (callBackListener listener : new ArrayList<>(listeners)) {
            listener.openCallBack();
            listener.paymentCallBack(result);
        }
    }

    private static String answer(String retCode, String errorMessage, JSONArray data) {
        try {
            return new JSONObject().put("retCode", retCode).put("errorMessage", errorMessage).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void requestREADPermission() {
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    /** Whether its page is showing: it shows none. */
    public boolean status() {
        return false;
    }

    public void pageBack() {
    }

    public void finish() {
        listeners.clear();
    }
}
