/*
 * Plain holder for store configuration: a Google public key, a second store's app id, a culture
 * app code and product ids. The constructor stores each argument as given, including nulls, and
 * keeps the caller's list rather than copying it.
 */
package com.telsanor.platform.android.payment;

import java.util.ArrayList;

public class PaymentInfo {
    public String mGooglePublicKey = null;
    public String mOneStoreAppId = null;
    public String mCultureAppCode = null;
    public ArrayList<String> mProducts = null;

    public PaymentInfo(String googlePublicKey, String oneStoreAppId, String cultureAppCode, ArrayList<String> products) {
        this.mGooglePublicKey = googlePublicKey;
        this.mOneStoreAppId = oneStoreAppId;
        this.mCultureAppCode = cultureAppCode;
        this.mProducts = products;
    }
}
