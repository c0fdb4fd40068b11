/*
 * Parses a notice response whose payload is a Marquee, returning code -1 and a fixed error message
 * when the JSON is malformed.
 */
package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MarqueeJsonModel extends BaseJsonModel<Marquee> {

    public static MarqueeJsonModel fromJson(String jsonString) {
        MarqueeJsonModel json = null;
        try {
            json = new Gson().fromJson(jsonString, MarqueeJsonModel.class);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            json = new MarqueeJsonModel();
            json.setCode(-1);
            json.setMessage("공지 정보를 가져오는 중 이상이 발생하였습니다.");
        }

        return json;
    }
}
