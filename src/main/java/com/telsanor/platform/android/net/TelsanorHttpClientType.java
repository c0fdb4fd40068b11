package com.telsanor.platform.android.net;

/**
 * Backends TelsanorHttpClient can select; VOLLEY is its default.
 */
public enum TelsanorHttpClientType {
    ASYNC_HTTP_CLIENT,
    VOLLEY,
    RETROFIT
}
