package com.telsanor.platform.android.helper;

import com.telsanor.platform.android.TelsanorException;

/**
 * Result channel for the login helpers. Success carries the token string, and failure carries a
 * TelsanorException.
 */
public interface SDKCallback<T> {
    void onFailure(TelsanorException e);

    void onCancel();

    void onSuccess(T t);
}
