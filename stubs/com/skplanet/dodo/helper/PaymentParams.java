// Stand-in for the Onestore in-app purchase plugin's PaymentParams.
package com.skplanet.dodo.helper;

public class PaymentParams {
    private final String appId;
    private final String productId;
    private final String tid;

    private PaymentParams(String appId, String productId, String tid) {
        this.appId = appId;
        this.productId = productId;
        this.tid = tid;
    }

    @Override
    public String toString() {
        return "appId=" + appId + ", productId=" + productId + ", tid=" + tid;
    }

    public static class Builder {
        private final String appId;
        private final String productId;
        private String tid;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(appId, productId, tid);
        }
    }
}
