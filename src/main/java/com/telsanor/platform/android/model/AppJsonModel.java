package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class AppJsonModel extends BaseJsonModel<App> {

    /**
     * JSON 형태의 문자열을 AppJsonModel 객체로 변환한다.
     * 파싱에 실패하면 code 가 -1 인 객체를 반환한다.
     *
     * @param jsonString JSON 형태의 문자열
     * @return AppJsonModel 객체
     */
    public static AppJsonModel fromJson(String jsonString) {
        AppJsonModel jsonModel;
        try {
            // Gson returns null for null or empty input without throwing, so callers must check
            // for null as well as code -1.
            jsonModel = new Gson().fromJson(jsonString, AppJsonModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            jsonModel = new AppJsonModel();
            jsonModel.setCode(-1);
            jsonModel.setMessage("앱 정보를 가져오는 중 이상이 발생하였습니다.");
        }
        return jsonModel;
    }
}
