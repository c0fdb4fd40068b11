package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class CouponJsonModel extends BaseJsonModel<List<Coupon>> {

    /**
     * JSON 형태의 문자열을 CouponJsonModel 객체로 변환한다.
     * 파싱에 실패하면 code 가 -1 인 객체를 반환한다.
     *
     * @param jsonString JSON 형태의 문자열
     * @return CouponJsonModel 객체
     */
    public static CouponJsonModel fromJson(String jsonString) {
        CouponJsonModel jsonModel;
        try {
            // Only malformed JSON is caught; a null or empty string yields null here rather than
            // the code -1 fallback.
            jsonModel = new Gson().fromJson(jsonString, CouponJsonModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            jsonModel = new CouponJsonModel();
            jsonModel.setCode(-1);
            jsonModel.setMessage("쿠폰 정보를 가져오는 중 이상이 발생하였습니다.");
        }
        return jsonModel;
    }
}
