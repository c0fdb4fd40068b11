package com.telsanor.platform.android.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * Reply envelope of the platform server: {"code": 200, "message": "...", "result_data": ...}.
 * Code 200 is success; any other code (201, 203, 204, 205, 400-402, or -1 set by fromJson for an
 * unreadable reply) is a failure.
 */
@Getter
public class BaseJsonModel<T> {
    public static final int CODE_SUCCESS = 200;

    @Setter
    @SerializedName("code")
    private int code;

    @Setter
    @SerializedName("message")
    private String message;

    @SerializedName("result_data")
    private T resultData;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
