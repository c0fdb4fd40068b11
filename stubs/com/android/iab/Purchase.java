// Stand-in for the Google Play in-app billing helper's Purchase: read from the store's purchase JSON.
package com.android.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject json;
    private final String signature;

    /**
     * Unlike the sample billing helper's Purchase, this constructor takes no item type.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
        this.signature = signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getToken() {
        return json.optString("purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }
}
