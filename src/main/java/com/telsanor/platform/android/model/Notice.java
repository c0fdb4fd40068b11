package com.telsanor.platform.android.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * One notice banner; Gson fills the fields and Lombok supplies the getters.
 */
@Getter
public class Notice {
    @SerializedName("id")
    private String id;

    // 배너 이미지 주소
    @SerializedName("image_url")
    private String imageUrl;

    // 배너 클릭 시 이동할 URL주소
    @SerializedName("link_url")
    private String linkUrl;
}
