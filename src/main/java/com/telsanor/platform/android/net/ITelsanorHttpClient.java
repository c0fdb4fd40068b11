package com.telsanor.platform.android.net;

import android.content.Context;

import java.util.HashMap;

/**
 * Backend contract behind TelsanorHttpClient; results come back only through the callback, never as
 * a return value.
 */
public interface ITelsanorHttpClient {
	public void get(Context context, String url, HashMap<String, String> params, ITelsanorResponse response);

	public void post(Context context, String url, HashMap<String, String> params, ITelsanorResponse response);

	public void release();
}
