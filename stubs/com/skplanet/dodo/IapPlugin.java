// Stand-in for the Onestore in-app purchase plugin. The store answers unpaid: the product query
// succeeds with no products, a payment ends in the store's failure code "9100" through the request
// callback. One plugin serves the process until exit.
package com.skplanet.dodo;

import android.content.Context;
import android.util.Log;

import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;

public class IapPlugin {
    public static final String CODE_SUCCESS = "0000";
    public static final String CODE_PAYMENT_FAILED = "9100";

    static IapPlugin plugin;

    public abstract static class AbsRequestCallback {
        protected abstract void onResponse(Response response);

        public abstract void onError(String reqid, String errcode, String errmsg);
    }

    protected IapPlugin() {
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        if (plugin == null) {
            plugin = new IapPlugin();
        }
        return plugin;
    }

    public void sendCommandProductInfo(AbsRequestCallback callback, ProcessType processType, String appId) {
        Log.i("IapPlugin", "product info " + appId);
        callback.onResponse(new Response(CODE_SUCCESS, "success", new ArrayList<>()));
    }

    public void sendPaymentRequest(AbsRequestCallback callback, PaymentParams params) {
        Log.i("IapPlugin", "payment " + params);
        callback.onResponse(new Response(CODE_PAYMENT_FAILED, "Payment was not approved", null));
    }

    public void exit() {
        plugin = null;
    }
}
