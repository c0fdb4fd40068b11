/*
 * Parses a JSON response carrying an ExitPromotion payload; malformed JSON yields a model with
 * code -1 and a fixed error message rather than an exception.
 */
package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ExitPromotionJsonModel extends BaseJsonModel<ExitPromotion> {
    public static ExitPromotionJsonModel fromJson(String jsonString) {
        ExitPromotionJsonModel json = null;
        try {
            json = new Gson().fromJson(jsonString, ExitPromotionJsonModel.class);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            json = new ExitPromotionJsonModel();
            json.setCode(-1);
            json.setMessage("프로모션 정보를 가져오는 중 이상이 발생하였습니다.");
        }

        return json;
    }
}
