/*
 * Implements the HTTP client over Volley. Both get() and post() route into send(). send() checks
 * connectivity, rejects any param whose value is null, turns GET params into a query string or
 * passes POST params on as the body, adds the Telsanor-Sdk header, and queues a
 * WrapperStringRequest on the shared request queue. A reply must parse as a JSON object to reach
 * onSuccess. No network, null values, HTTP errors and non-JSON bodies all go to onFailure as a
 * text message. A null callback is accepted: requests still run and their results are dropped.
 */
package com.telsanor.platform.android.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ITelsanorHttpClient over Volley. Every request carries the Telsanor-Sdk header built in
 * setHeaders().
 */
public class WrapperVolley implements ITelsanorHttpClient {
    private static String TAG = WrapperVolley.class.getName();


    @Override
    public void release() {
        Log.v(TAG, "release()");
    }

    @Override
    public void get(final Context context, String url, HashMap<String, String> params, ITelsanorResponse callback) {
        Log.v(TAG, "get()");
        send(Request.Method.GET, context, url, params, callback);
    }

    @Override
    public void post(final Context context, String url, HashMap<String, String> params, ITelsanorResponse callback) {
        Log.v(TAG, "post()");
        send(Request.Method.POST, context, url, params, callback);
    }

    /**
     * Only GET and POST reach here, through get() and post(); any other method would leave _url
     * null.
     */
    private void send(int requestMethod, final Context context, String url, HashMap<String, String> params, final ITelsanorResponse callback) {
        // param values carry passwords and phone numbers, so only the names are logged
        Log.v(TAG, "send() requestMethod: [" + requestMethod + "], url: [" + url + "], params: [" + (params != null ? params.keySet() : null) + "]");

        // This failure is reported synchronously, on the caller's thread, before anything is
        // queued.
        if (!NetworkUtil.okNetwork(context)) {

            if (callback != null) {
                callback.onFailure("!NetworkUtil.okNetwork()");
            }
            return;
        }// if...!okNetwork()

        // value null check
        if (params != null) {
            // The first null value found aborts the whole request, so no partial request is sent;
            // the message names that key, and its value always prints as null.
            Iterator<String> keys = params.keySet().iterator();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.get(key);

                if (value == null) {

                    if (callback != null) {
                        callback.onFailure("value must not be null. key: [" + key + "], value: [" + value + "]");
                    }

                    return;
                }
            }
        }

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "send.onResponse() response: [" + response + "]");

                if (callback != null) {

                    // Called with the body text Volley decoded from the HTTP response.
                    try {
                        // A body that is not a JSON object, including an empty one, throws
                        // JSONException here and goes to onFailure.
                        callback.onSuccess(new JSONObject(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure("send.onResponse() not a JSON object");
                    }
                }
            }
        };

        Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "send.onErrorResponse()");

                if (callback != null) {

                    // Errors with no server reply, such as timeouts or a lost connection, carry no
                    // networkResponse and take the else branch; the others report only the HTTP
                    // status code.
                    if (error != null && error.networkResponse != null) {
                        callback.onFailure("errorCode : [" + error.networkResponse.statusCode + "]");
                    } else {
                        callback.onFailure("send.onErrorResponse(null)");
                    }
                }
            }
        };

        String _url = null;
        HashMap<String, String> _params = null;

        // Keys and values are URL-encoded (UTF-8) and joined in HashMap order. For example
        // {a=1, b=x y} gives "url?a=1&b=x%20y". With null or empty params the URL ends in "?".
        if (requestMethod == Request.Method.GET) {
            // GET: the query string is appended to the URL and _params stays null, so the request
            // sends no form body.
            _url = url + "?";

            if (params != null) {
                Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    _url += Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
                    if (entries.hasNext()) {
                        _url += "&";
                    }
                }// while...entries.hasNext()
            }// if...params != null
        } else if (requestMethod == Request.Method.POST) {
            // POST: the URL is used unchanged and the params travel as the form body through
            // WrapperStringRequest.getParams().
            _url = url;
            _params = params;
        }

        // The header is rebuilt for every request, so a changed user id or token in PreferenceUtil
        // is picked up by the next call.
        final Map<String, String> headers = setHeaders(context);
        WrapperStringRequest stringRequest = new WrapperStringRequest(requestMethod, _url, responseListener, responseErrorListener, headers, _params);

        WrapperVolleyRequestQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Builds a single header whose value has the form "sdk/1.2.45; app-id/<package>;
     * version/<versionName>; model/<device>; os/Android SDK: 30 (11); locale/en_US; user/<id>;
     * token/<token>; ", ending in "; ". Parts are inserted raw; a null user id or token appears as
     * the text "null".
     */
    private Map<String, String> setHeaders(final Context context) {
        Log.v(TAG, "setHeaders()");

        Map<String, String> headers = new HashMap<>();

        String value = "sdk" +
                "/" + "1.2.45" +
                "; app-id" +
                "/" + getPackageName(context) +
                "; version" +
                "/" + getVersionName(context) +
                "; model" +
                "/" + getDeviceName() +
                "; os" +
                "/" + getAndroidVersion() +
                "; locale" +
                "/" + getLocale() +
                "; user" +
                "/" + PreferenceUtil.getInstance().getUserId() +
                "; token" +
                "/" + PreferenceUtil.getInstance().getUserToken() +
                "; ";

        headers.put("Telsanor-Sdk", value);

        return headers;
    }

    private String getPackageName(final Context context) {
        Log.v(TAG, "getPackageName()");

        String packageName = "";

        if (context != null) {
            Log.v(TAG, "getPackageName() context != null");
            packageName = context.getPackageName();
        }

        return packageName;
    }

    /**
     * Returns "" when the context is null or the package lookup fails. A null versionName is
     * returned as is and then shows as "null" in the header.
     */
    private String getVersionName(final Context context) {
        Log.v(TAG, "getVersionName()");

        if (context != null) {
            Log.v(TAG, "getVersionName() activity != null");

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);

                if (packageInfo != null) {
                    return packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * The prefix test is case-sensitive. Manufacturer "maker" with model "maker Z1" gives "Maker
     * Z1"; with model "Z1" it gives "Maker Z1" by prepending the capitalized manufacturer.
     */
    private String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character changes: "abc" gives "Abc", "Abc" is returned as is, and null or ""
     * give "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * For example, SDK_INT 30 with release "11" gives "Android SDK: 30 (11)".
     */
    private String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android SDK: " + sdkVersion + " (" + release + ")";
    }

    /**
     * Locale.toString() form, for example "en_US", or just "en" when no country is set.
     */
    private String getLocale() {
        return Locale.getDefault().toString();
    }

}
