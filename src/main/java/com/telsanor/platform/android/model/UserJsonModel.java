/*
 * Parses a JSON response whose payload is a User, returning code -1 and a fixed message when the
 * JSON is malformed.
 */
package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class UserJsonModel extends BaseJsonModel<User> {
    public static UserJsonModel fromJson(String jsonString) {
        UserJsonModel json = null;
        try {
            json = new Gson().fromJson(jsonString, UserJsonModel.class);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            json = new UserJsonModel();
            json.setCode(-1);
            json.setMessage("회원 정보를 가져오는 중 이상이 발생하였습니다.");
        }

        return json;
    }
}
