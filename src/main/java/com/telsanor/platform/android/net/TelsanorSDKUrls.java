/*
 * Account endpoints (guest, login, find account, sign-up, email and uid checks) built from
 * BASE_URL and VERSION in Urls when this class first loads. MY_INFO_URL has no version segment and
 * ends in a slash.
 */
package com.telsanor.platform.android.net;

public class TelsanorSDKUrls extends Urls {
    public static String GUEST_URL          = BASE_URL + VERSION + "papi/guest";
    public static String LOGIN_URL          = BASE_URL + VERSION + "papi/login";
    public static String FIND_ACCOUNT_URL   = BASE_URL + VERSION + "papi/find_account";
    public static String SIGNUP_URL         = BASE_URL + VERSION + "papi/signup";
    public static String CHECK_EMAIL_URL    = BASE_URL + VERSION + "papi/check_email";
    public static String CHECK_UID_URL      = BASE_URL + VERSION + "papi/check_uid";
    public static String MY_INFO_URL        = BASE_URL + "nextui/user/";
}
