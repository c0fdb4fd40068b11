/*
 * Parses a JSON response whose payload is an NMCheckEmailIDModel; on a JSON syntax error it builds
 * a fresh model with code -1 and a fixed message.
 */
package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class NMCheckEmailIDJsonModel extends BaseJsonModel<NMCheckEmailIDModel> {
    public static NMCheckEmailIDJsonModel fromJson(String jsonString) {
        NMCheckEmailIDJsonModel json = null;
        try {
            json = new Gson().fromJson(jsonString, NMCheckEmailIDJsonModel.class);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            json = new NMCheckEmailIDJsonModel();
            json.setCode(-1);
            json.setMessage("Payment Transaction 정보를 가져오는 중 이상이 발생하였습니다.");
        }

        return json;
    }
}
