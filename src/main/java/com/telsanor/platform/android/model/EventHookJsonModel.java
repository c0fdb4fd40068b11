package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class EventHookJsonModel extends BaseJsonModel<List<EventHook>> {

    /**
     * JSON 형태의 문자열을 EventHookJsonModel 객체로 변환한다.
     * 파싱에 실패하면 code 가 -1 인 객체를 반환한다.
     *
     * @param jsonString JSON 형태의 문자열
     * @return EventHookJsonModel 객체
     */
    public static EventHookJsonModel fromJson(String jsonString) {
        EventHookJsonModel jsonModel;
        try {
            jsonModel = new Gson().fromJson(jsonString, EventHookJsonModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Fallback for malformed JSON carries no hook list, only code -1 and a message, so
            // callers should check the code before using hooks.
            jsonModel = new EventHookJsonModel();
            jsonModel.setCode(-1);
            jsonModel.setMessage("이벤트 훅 정보를 가져오는 중 이상이 발생하였습니다.");
        }
        return jsonModel;
    }
}
