/*
 * A Volley string request that carries caller-supplied headers and form params and hands them back
 * to Volley through getHeaders() and getParams(). The constructor picks which maps are set; the
 * overrides return those maps as they are, and the maps are not copied. Every log line prints only
 * the key sets, never the values.
 */
package com.telsanor.platform.android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.telsanor.platform.android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * telsanor volley http wrapper StringRequest
 */

public class WrapperStringRequest extends StringRequest {
    private static String TAG = WrapperStringRequest.class.getName();

    /**
     * Form fields for the request body; null when the caller passed none, in which case Volley
     * sends no form body.
     */
    private HashMap<String, String> mParams = null;
    private Map<String, String> mHeaders = null;

    /**
     * Without a headers argument, mHeaders stays null and getHeaders() returns null.
     */
    public WrapperStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, listener, errorListener);

        // param values carry passwords and phone numbers, so only the names are logged
        Log.v(TAG, "method: [" + method + "], url: [" + url + "], params: [" + (params != null ? params.keySet() : null) + "]");

        mParams = params;
    }

    public WrapperStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> headers, HashMap<String, String> params) {
        super(method, url, listener, errorListener);

        // header values carry the user token and param values passwords, so only the names are logged
        Log.v(TAG, "method: [" + method + "], url: [" + url + "], headers: [" + (headers != null ? headers.keySet() : null) + "], params: [" + (params != null ? params.keySet() : null) + "]");

        mHeaders = headers;
        mParams = params;
    }

    /**
     * Volley calls this while building the body, so what it gets is the map as it stands at send
     * time, not as it was at construction.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Log.v(TAG, "getParams() mParams: [" + (mParams != null ? mParams.keySet() : null) + "]");

        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Log.v(TAG, "getHeaders() mHeaders: [" + (mHeaders != null ? mHeaders.keySet() : null) + "]");

        return mHeaders;
    }
}
