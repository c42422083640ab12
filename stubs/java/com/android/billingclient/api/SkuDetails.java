// Stand-in for Play Billing 1.x com.android.billingclient.api.SkuDetails: a product id with its
// formatted price. The stand-in BillingClient reports no products, so it never creates one.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + mSku + ", price=" + mPrice + "}";
    }
}
