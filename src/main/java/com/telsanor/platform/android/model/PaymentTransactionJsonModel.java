/*
 * Parses a JSON response whose payload is a PaymentTransaction; a JSON syntax error yields a model
 * with code -1 and a fixed message.
 */
package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PaymentTransactionJsonModel extends BaseJsonModel<PaymentTransaction> {
    public static PaymentTransactionJsonModel fromJson(String jsonString) {
        PaymentTransactionJsonModel json = null;
        try {
            json = new Gson().fromJson(jsonString, PaymentTransactionJsonModel.class);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            json = new PaymentTransactionJsonModel();
            json.setCode(-1);
            json.setMessage("Payment Transaction 정보를 가져오는 중 이상이 발생하였습니다.");
        }

        return json;
    }
}
