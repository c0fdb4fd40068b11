/*
 * Builds every server address once, when the class loads, in field order. SERVER reads an optional
 * manifest override, and BASE_URL picks it or a host chosen by SDK mode. Every endpoint is then
 * joined from BASE_URL, often with VERSION and a path. GlobalApplication's context and API key
 * must be available before first access. The fields are not final, but reassigning BASE_URL or
 * VERSION later does not change any address already built.
 */
package com.telsanor.platform.android.net;

import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.base.AppConfig;
import com.telsanor.platform.android.base.Environment;
import com.telsanor.platform.android.base.util.BaseTools;

public class Urls {
    public static final String PRODUCT_HOST     = "https://api.sdkhost.example/";
    public static final String DEVELOPMENT_HOST = "http://dev.sdkhost.example:8888/";
    
    /**
     * Inserted between the base and "papi/" in versioned endpoints, giving base + "v1.1/" +
     * "papi/logout".
     */
    public static       String VERSION          = "v1.1/";
    /**
     * Manifest meta-data com.telsanor.sdk.server: when present, the whole base address, ending in a
     * slash (e.g. "http://127.0.0.1:18080/"), that takes the place of the mode's host.
     */
    public static       String SERVER           = BaseTools.getMetadata(GlobalApplication.getGlobalApplicationContext(), "com.telsanor.sdk.server", String.class);
    /**
     * A non-null SERVER wins whatever the mode. Otherwise PRODUCTION selects PRODUCT_HOST and
     * every other mode selects DEVELOPMENT_HOST. For example, with no override in a non-production
     * mode, AUTH_LOGIN_URL is DEVELOPMENT_HOST followed by "auth/login".
     */
    public static       String BASE_URL         = (SERVER != null) ? SERVER : (Environment.getInstance().getSDKMode() == AppConfig.Mode.PRODUCTION)? PRODUCT_HOST : DEVELOPMENT_HOST;
    /**
     * The auth endpoints carry no version segment.
     */
    public static String AUTH_LOGIN_URL             = BASE_URL + "auth/login";
    public static String GUEST_TO_MEMBER_URL        = BASE_URL + "auth/guest_to_member";
    public static String OAUTH_URL                  = BASE_URL + VERSION + "papi/oauth";
    public static String LOGOUT_URL                 = BASE_URL + VERSION + "papi/logout";
    public static String UNREGISTER_URL             = BASE_URL + VERSION + "papi/unregister";
    public static String API_GET_APP_URL            = BASE_URL + VERSION + "papi/get_app";
    public static String API_GET_NOTICES_URL        = BASE_URL + VERSION + "papi/get_notices";
    public static String API_GET_MARQUEE_URL        = BASE_URL + VERSION + "papi/get_marquee";
    public static String API_GET_PROMOTION_URL      = BASE_URL + VERSION + "papi/get_promotion";
    public static String API_GET_USER_URL           = BASE_URL + VERSION + "papi/get_user";
    public static String API_UPDATE_PUSH_TOKEN_URL  = BASE_URL + VERSION + "papi/update_push_token";
    public static String API_BLOCK_PUSH_URL         = BASE_URL + VERSION + "papi/block_push";
    public static String API_GET_VIRAL_MESSAGE_URL  = BASE_URL + VERSION + "papi/get_viral_message";
    public static String API_EVENT_HOOK_URL         = BASE_URL + VERSION + "papi/event_hook";
    /**
     * The API key is read once at class load; if it is null at that moment, Java string
     * concatenation makes the address end in "null".
     */
    public static String NEXTUI_NOTICE_URL          = BASE_URL + "nextui/notice/" + GlobalApplication.getApiKey();
    public static String NEXTUI_COMMUNITY_URL       = BASE_URL + "nextui/community/" + GlobalApplication.getApiKey();
    /**
     * Each pattern has one %s, filled by String.format with the caller's value.
     */
    public static String IN_APP_NOTICE_URL_PATTERN  = BASE_URL + "app/%s/notices";
    public static String IN_APP_CS_URL_PATTERN      = BASE_URL + "help/%s";
    public static String IN_APP_REVIEW_URL_PATTERN  = BASE_URL + "review/%s";

    /**
     * Versioned payment endpoint.
     */
    public static String PAYMENT_PAPI_PAYMENT = BASE_URL + VERSION + "papi/payment";
}
