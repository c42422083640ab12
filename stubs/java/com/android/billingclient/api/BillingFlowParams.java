// Stand-in for Play Billing 1.x com.android.billingclient.api.BillingFlowParams: the product id and
// type of a purchase flow.
package com.android.billingclient.api;

/**
 * Only product id and type; Play Billing's builder also sets an old product id and account id.
 */
public class BillingFlowParams {
    private final String mSku;
    private final String mSkuType;

    private BillingFlowParams(String sku, String skuType) {
        mSku = sku;
        mSkuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static class Builder {
        private String mSku;
        private String mSkuType;

        public Builder setSku(String sku) {
            mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mSku, mSkuType);
        }
    }
}
