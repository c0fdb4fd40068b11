package com.telsanor.platform.android.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Gson fills both fields from the named JSON keys, and Lombok Data supplies the accessors.
 */
@Data
public class ExitPromotion {

    // 퇴장 배너 이미지 주소
    @SerializedName("image_url")
    private String imageUrl;

    // 배너 클릭 시 이동할 URL주소
    @SerializedName("link_url")
    private String linkUrl;
}
