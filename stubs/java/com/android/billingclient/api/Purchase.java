// Stand-in for Play Billing 1.x com.android.billingclient.api.Purchase: one purchase record. The
// stand-in BillingClient never creates one, since nothing is ever bought.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String mSku;
    private final long mPurchaseTime;
    private final boolean mAutoRenewing;

    /**
     * Takes its values directly; Play Billing builds a Purchase from the purchase JSON and
     * signature and reads these values from it.
     */
    public Purchase(String sku, long purchaseTime, boolean autoRenewing) {
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mAutoRenewing = autoRenewing;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + mSku + ", time=" + mPurchaseTime + ", autoRenewing=" + mAutoRenewing + "}";
    }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            mResponseCode = responseCode;
            mPurchasesList = purchasesList;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
