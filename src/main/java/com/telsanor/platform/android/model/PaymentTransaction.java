/*
 * Holds a transaction ID and state from JSON, with Lombok generating accessors, equals and
 * hashCode, while the explicit toString replaces Lombok's.
 */
package com.telsanor.platform.android.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class PaymentTransaction {

    // Transaction ID
    @SerializedName("transaction_id")
    private String transactionID;

    // Transaction State
    @SerializedName("state")
    private String state;

    @Override
    public String toString() {
        return "[transactionID: " + transactionID
                + ", state: " + state + "]";
    }
}
