// Stand-in for Samsung's in-app purchase PurchaseVo: read from the store's purchase JSON.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo {
    private final String jsonString;
    private final JSONObject json;

    public PurchaseVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getPaymentId() {
        return json.optString("mPaymentId");
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public String getPurchaseDate() {
        return json.optString("mPurchaseDate");
    }

    public String getVerifyUrl() {
        return json.optString("mVerifyUrl");
    }

    public String getJsonString() {
        return jsonString;
    }

    public String dump() {
        return jsonString;
    }
}
