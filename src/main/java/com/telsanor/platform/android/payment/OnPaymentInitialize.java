/*
 * Callback for the outcome of payment setup: success, or failure with no detail.
 */
package com.telsanor.platform.android.payment;

public interface OnPaymentInitialize {
    public void onSuccess();

    public void onFail();
}
