/*
 * Callback for a single payment: success with extra data and the purchase, failure with a message,
 * or cancellation by the user.
 */
package com.telsanor.platform.android.payment;

public interface OnPaymentListener {
    public void onSuccess(String extraData, NMPurchase purchase);

    public void onFail(String message);

    public void onUserCanceled();
}
