package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lombok is told to skip accessors for isTester, so the boolean isTester() below is the only
 * accessor for that flag.
 */
@Data
public class User {

    @SerializedName("platform_user_id")
    private String platformUserId;

    @SerializedName("app_user_id")
    private String appUserId;

    @SerializedName("device_id")
    private String deviceId;

    // 로그인 회원 UserID
    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_token")
    private String userToken;

    // 회원 로그인 아이디 : 게스트일 경우 "GUEST-"로 시작
    @SerializedName("login_id")
    private String loginId;

    @SerializedName("auth_type")
    private String authType;

    // 회원 이메일
    @SerializedName("email")
    private String email;

    // 회원 이름
    @SerializedName("name")
    private String name;

    // 회원 썸네일
    @SerializedName("thumbnail_path")
    private String thumbnailPath;

    @SerializedName("secret_key")
    private String secretKey;

    @SerializedName("agree")
    private String agree;

    // 테스터 여부 : Y or N
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @SerializedName("is_tester")
    private String isTester;

    /* 기타 회원의 정보 */
    private Map<String, Object> extras = new HashMap<>();

    /**
     * loginId must be set before this call. The prefix match is case-sensitive.
     */
    public boolean isGuest() {
        return loginId.startsWith("GUEST-");
    }

    public boolean isTester() {
        // Only an exact "Y" counts. Null, "y" or "N" all give false.
        return "Y".equals(isTester);
    }

    /**
     * 기타 정보 가져오기
     * @param key 키 값
     * @return 값
     */
    public Object getExtra(String key) {
        return extras.get(key);
    }

    /**
     * 기타 정보 넣기
     * @param key 키 값
     * @param val 값
     */
    public void putExtras(String key, Object val) {
        extras.put(key, val);
    }

    /**
     * User 정보를 JsonString으로 리턴하기
     * @return User Json String
     */
    public String getJsonString() {
        // Gson writes every non-transient field, including userToken, secretKey and the extras map
        // under the key "extras".
        return new Gson().toJson(this);
    }

    /**
     * User 정보를 JsonObject로 리턴하기
     * @return User Json Object
     */
    public JSONObject getJsonObject() {
        // This returns null if the Gson output cannot be re-parsed.
        JSONObject jo = null;
        try {
            jo = new JSONObject(getJsonString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
