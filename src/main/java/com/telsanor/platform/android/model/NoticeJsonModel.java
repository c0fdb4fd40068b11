/*
 * Parses a JSON response whose payload is a list of Notice objects, returning code -1 and a fixed
 * message on malformed JSON.
 */
package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class NoticeJsonModel extends BaseJsonModel<List<Notice>> {

    public static NoticeJsonModel fromJson(String jsonString) {
        NoticeJsonModel json = null;
        try {
            json = new Gson().fromJson(jsonString, NoticeJsonModel.class);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            json = new NoticeJsonModel();
            json.setCode(-1);
            json.setMessage("공지 정보를 가져오는 중 이상이 발생하였습니다.");
        }

        return json;
    }

}
