/*
 * Steps of a payment flow, each paired with a short text label. getString() returns that label,
 * for example "getTransactionID", not the constant name. fromString() maps a label back to its
 * constant.
 */
package com.telsanor.platform.android.payment;

public enum PaymentStatus {
    SDK_CLIENT_NONE("none"),
    SDK_CLIENT_INITING("initing"),
    SDK_CLIENT_READY("ready"),
    SDK_SERVER_GET_TRANSACTION_ID("getTransactionID"),
    STORE_GET_PRODUCTS("getProducts"),
    STORE_GET_INVENTORY("getInventory"),
    STORE_PAYMENTING("paymenting"),
    SDK_SERVER_COMPLETE_PURCHASE("completePurchase"),
    STORE_PAYMENT_CONSUME("paymentConsume"),
    SDK_SERVER_COMPLETE_PAYMENT_CONSUME("completePaymentConsume");

    String value;

    PaymentStatus(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }

    /**
     * Matching ignores case, so "READY" and "ready" both give SDK_CLIENT_READY. Null or an unknown
     * label returns null; a constant name such as "SDK_CLIENT_READY" also returns null.
     */
    public static PaymentStatus fromString(String value) {
        if (value != null) {
            for (PaymentStatus status : PaymentStatus.values()) {
                if (value.equalsIgnoreCase(status.value))
                    return status;
            }
        }

        return null;
    }
}
