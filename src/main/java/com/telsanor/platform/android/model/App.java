/*
 * Holds app settings that Gson fills from JSON through the @SerializedName keys, while Lombok
 * @Data generates the accessors, equals, hashCode and toString. Two nested types hold the default
 * screen position and the per-store product IDs stored in productsMap. Two helper methods turn the
 * raw flag string into a boolean and the nested position into an Android Point.
 */
package com.telsanor.platform.android.model;

import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

import lombok.Data;

@Data
public class App {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("alias")
    private String alias;
    @SerializedName("google_proj_number")
    private String googleProjNumber;
    @SerializedName("naver_client_id")
    private String naverClientId;
    @SerializedName("naver_client_secret")
    private String naverClientSecret;
    @SerializedName("use_notice_webview")
    private String useNoticeWebview;
    /**
     * Initialized here so getNextUIDefaultPosition has an object to read when the JSON omits
     * next_ui; the default gives (0, 0).
     */
    @SerializedName("next_ui")
    private NextUI nextUI = new NextUI();
    @SerializedName("policy_publish_time")
    private long policyPublishTime;
    @SerializedName("required_version")
    private String requiredVersion;
    @SerializedName("use_app_invite")
    private String useAppInvite;
    @SerializedName("onestore_app_id")
    private String onestoreAppID;
    @SerializedName("google_public_key")
    private String googlePublicKey;
    @SerializedName("culture_land_app_code")
    private String cultureLandAppCode;
    /**
     * Maps a product key to its per-store IDs, and stays null when the JSON lacks this key.
     */
    @SerializedName("iap_product_list")
    private HashMap<String, NMProductInfo> productsMap;
    @SerializedName("google_client_id")
    private String googleLoginServerClientID;
    @SerializedName("allow_hosts")
    private List<String> allowHosts;


    @Data
    public class NextUI {
        @SerializedName("default_pos_x")
        private int defaultPosX = 0;
        @SerializedName("default_pos_y")
        private int defaultPosY = 0;
    }

    @Data
    public class NMProductInfo {
        @SerializedName("google")
        private String googlePID;
        @SerializedName("onestore")
        private String onestorePID;
        @SerializedName("cultureland")
        private String cultureLandPID;
        @SerializedName("samsung")
        private String samsungPID;
    }

    /**
     * Only the exact string "Y" counts as true; null, "y" or "N" all give false.
     */
    public boolean useNoticeWebview() {
        return "Y".equals(useNoticeWebview);
    }

    public Point getNextUIDefaultPosition() {
        return new Point(nextUI.getDefaultPosX(), nextUI.getDefaultPosY());
    }
}
