/*
 * Two-state payment outcome, each value carrying a lowercase label that is used in logs and for
 * case-insensitive lookup from text.
 */
package com.telsanor.platform.android.activity;

public enum PaymentResult {
    FAIL("fail"),
    SUCCESS("success"),
    ;

    String value;

    PaymentResult(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }

    /**
     * Matches case-insensitively, so "Success" gives SUCCESS; null or any other text gives null.
     */
    public static PaymentResult fromString(String text) {
        if (text != null) {
            for (PaymentResult result : PaymentResult.values()) {
                if (text.equalsIgnoreCase(result.value)) {
                    return result;
                }
            }
        }
        return null;
    }
}
