/*
 * ITelsanorHttpClient implementation with empty bodies: get and post return without sending
 * anything or invoking the callback, and release does nothing.
 */
package com.telsanor.platform.android.net;

import android.content.Context;

import java.util.HashMap;

public class WrapperAsyncHttpClient implements ITelsanorHttpClient {
    private static String TAG = WrapperAsyncHttpClient.class.getName();
    public WrapperAsyncHttpClient(){}

    @Override
    public void release() {
    }

    @Override
    public void get(Context context, String url, HashMap<String, String> params, ITelsanorResponse response) {

    }

    @Override
    public void post(Context context, String url, HashMap<String, String> params, ITelsanorResponse response) {

    }
}
