/*
 * Parses a JSON response whose payload is an NMSearchPWModel; malformed JSON yields a model with
 * code -1 and a fixed message.
 */
package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class NMSearchPWJsonModel extends BaseJsonModel<NMSearchPWModel> {
    public static NMSearchPWJsonModel fromJson(String jsonString) {
        NMSearchPWJsonModel json = null;
        try {
            json = new Gson().fromJson(jsonString, NMSearchPWJsonModel.class);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            json = new NMSearchPWJsonModel();
            json.setCode(-1);
            json.setMessage("Payment Transaction 정보를 가져오는 중 이상이 발생하였습니다.");
        }

        return json;
    }
}
