// Stand-in for the IGAWorks AdBrix tracker's events: logs each, with its values, under "IgawAdbrix".
package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

import com.igaworks.adbrix.interfaces.ADBrixInterface;

/**
 * Each event is only written to the log; the real tracker sends it to its servers.
 */
public class IgawAdbrix {
    private static final String TAG = "IgawAdbrix";

    public enum Currency { KR_KRW }

    public static void firstTimeExperience(String name) {
        Log.i(TAG, "firstTimeExperience: " + name);
    }

    public static void retention(String name) {
        Log.i(TAG, "retention: " + name);
    }

    public static void purchase(Context context, String orderId, String productId, String productName,
                                double price, int quantity, Currency currency, String category) {
        Log.i(TAG, "purchase: orderId=" + orderId + ", productId=" + productId + ", productName=" + productName
                + ", price=" + price + ", quantity=" + quantity + ", currency=" + currency + ", category=" + category);
    }

    public static void setCustomCohort(ADBrixInterface.CohortVariable cohort, String value) {
        Log.i(TAG, "setCustomCohort: " + cohort + "=" + value);
    }
}
