/*
 * Declares the store-neutral payment contract: initialize first, then query products, pay, read
 * inventory and consume, and finally dispose. Each step answers asynchronously through its own
 * listener, with onSuccess or with an onFail message.
 */
package com.telsanor.payment;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface Payment {
    interface OnInitializeListener {
        public void onSuccess();

        public void onFail(String errMsg);
    }

    /**
     * The implementations shown store the Activity and create their store helper here; their
     * product and payment calls fail while that helper is absent.
     */
    void initialize(Activity activity, OnInitializeListener listener);

    interface OnGetProductsListener {
        public void onSuccess(List<ProductWrapper> products);

        public void onFail(String errMsg);
    }

    void getProducts(Activity activity, OnGetProductsListener listener);

    interface OnRequestPaymentListener {
        public void onSuccess(PurchaseWrapper purchase);

        public void onFail(String errMsg);
    }

    void requestPayment(Activity activity, String transactionID, String productCode, OnRequestPaymentListener listener);

    interface OnGetInventoryListener {
        public void onSuccess(List<PurchaseWrapper> purchases);

        public void onFail(String errMsg);
    }

    void getInventory(OnGetInventoryListener listener);

    interface OnConsumeListener {
        public void onSuccess(PurchaseWrapper purchase);

        public void onFail(String errMsg);
    }

    void consume(PurchaseWrapper purchase, OnConsumeListener listener);

    void dispose();

    /**
     * These receive forwarded Activity events; a true return means the implementation handled the
     * event.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean handleBackPressed();
}
