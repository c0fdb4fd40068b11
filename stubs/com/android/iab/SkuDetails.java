// Stand-in for the Google Play in-app billing helper's SkuDetails.
package com.android.iab;

public class SkuDetails {
    private final String sku;
    private final double priceAmountMicros;

    public SkuDetails(String sku, double priceAmountMicros) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public double getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
