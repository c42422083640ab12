/*
 * Synchronizes Google Play Billing purchase state into SharedPrefsUtil and answers subscription
 * questions from what is stored there. Each sync method builds its own BillingClient on the
 * application context, connects, and does its work inside the connection callbacks. The in-app
 * path merges purchased SKUs into the stored sticker set once and records that it has done so. The
 * subscription path keeps one stored subscription id and its purchase time. isSubscribed reads
 * only those stored values, so its answer is only as fresh as the last subscription sync.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.sticker.lib.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lorvidor.android.keyboard.KiwiApplication;

import java.util.List;
import java.util.Set;

public class PurchaseUtil {
    private static final String TAG = PurchaseUtil.class.getSimpleName();

    public static void SyncPurchaseAfterInstall(Context context) {
        // The application context is what the asynchronous callbacks hold, since they can run
        // after the caller's context is gone.
        final Context appContext = context.getApplicationContext();

        // The listener ignores purchase updates; results come only from the queries made after
        // connecting.
        PurchasesUpdatedListener listener = (responseCode, purchases) -> {
        };

        final BillingClient billingClient = BillingClient.newBuilder(appContext).setListener(listener).build();
        // The sync flag is set only after a successful query, so a failed or interrupted sync is
        // retried on the next call; once the flag is set, no connection is opened.
        if (!SharedPrefsUtil.isPurchaseSynced(appContext)) {
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    Logger.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {

                        // History is queried first; if the service answers FEATURE_NOT_SUPPORTED,
                        // the code falls back to the cached queryPurchases result for in-app
                        // items.
                        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                                (responseCode, purchasesList) -> {
                                    Logger.e(TAG, "queryPurchaseHistoryAsync() responseCode:" + responseCode);
                                    if (responseCode == BillingClient.BillingResponse.OK) {
                                        parsePurchaseList(appContext, purchasesList);
                                        SharedPrefsUtil.setPurchaseSynced(appContext);
                                    } else if (responseCode == BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED) {
                                        Purchase.PurchasesResult purchasesResult =
                                                billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                        Logger.e(TAG, "queryPurchases() responseCode:" + purchasesResult.getResponseCode());
                                        if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                                            parsePurchaseList(appContext, purchasesResult.getPurchasesList());
                                            SharedPrefsUtil.setPurchaseSynced(appContext);
                                        }
                                    }
                                    // The connection is ended after either query path finishes,
                                    // whatever the response code.
                                    if (billingClient.isReady()) {
                                        billingClient.endConnection();
                                    }
                                });
                    } else {
                        // A failed setup ends the connection without setting the sync flag,
                        // leaving the next call to try again.
                        if (billingClient.isReady()) {
                            billingClient.endConnection();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logger.e(TAG, "onBillingServiceDisconnected()");
                    if (billingClient.isReady()) {
                        billingClient.endConnection();
                    }
                }
            });
        }
    }

    public static void SyncPurchaseSubscriptions(Context context) {
        final Context appContext = context.getApplicationContext();

        PurchasesUpdatedListener listener = (responseCode, purchases) -> {

        };

        final BillingClient billingClient = BillingClient.newBuilder(appContext).setListener(listener).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Purchase.PurchasesResult purchasesResult =
                            billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Log.e(TAG, "queryPurchases() responseCode:" + purchasesResult.getResponseCode());
                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        // Keeps one subscription. A purchase matching the stored id refreshes its
                        // time while it auto-renews, or clears both stored values once renewal
                        // stops; an auto-renewing purchase with another id replaces the stored id
                        // and time. Purchases apply in list order, so with auto-renewing SKUs A
                        // then B the stored id ends as B. Non-renewing purchases with another id
                        // are ignored.
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            Log.e(TAG, "purchase 1 = " + purchase);
                            // The stored id is read again on each iteration, so a change made for
                            // an earlier purchase affects how later ones compare.
                            if (purchase.getSku().equals(SharedPrefsUtil.getSubscriptionId(appContext))) {
                                if (purchase.isAutoRenewing()) {
                                    SharedPrefsUtil.setSubscriptionTime(appContext, purchase.getPurchaseTime());
                                } else {
                                    SharedPrefsUtil.setSubscriptionTime(appContext, 0L);
                                    SharedPrefsUtil.setSubscriptionId(appContext, "");
                                }
                            } else if (purchase.isAutoRenewing()) {
                                //set new subscription Id
                                SharedPrefsUtil.setSubscriptionId(appContext, purchase.getSku());
                                SharedPrefsUtil.setSubscriptionTime(appContext, purchase.getPurchaseTime());
                            }
                        }
                    }

                } else {
                    if (billingClient.isReady()) {
                        billingClient.endConnection();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.e(TAG, "onBillingServiceDisconnected()");
                if (billingClient.isReady()) {
                    billingClient.endConnection();
                }
            }
        });
    }

    public static boolean isSubscribed(Context context) {
        Context appContext = context.getApplicationContext();
        long subTimeStamp = SharedPrefsUtil.getSubscriptionTime(appContext);
        String esubId = SharedPrefsUtil.getSubscriptionId(appContext);
        // A zero time or an empty id, which the subscription sync writes when renewal stops, means
        // not subscribed.
        if (subTimeStamp == 0 || TextUtils.isEmpty(esubId)) return false;

        // Each known id gets a fixed window from the stored purchase time, counting a month as 31
        // days: 2,678,400,000 ms for one month, three and six times that for the 3- and 6-month
        // ids, and 31,622,400,000 ms (366 days) for 12 months. An unrecognized id returns false.
        if (esubId.equals(appContext.getString(R.string.subscriptions_id_1_month))) {
            // The int product 3600*24*31 (2,678,400) fits before the 1000L factor widens the
            // result to long, so the millisecond value does not overflow.
            return (System.currentTimeMillis() - subTimeStamp) <= (3600 * 24 * 31 * 1000L);
        } else if (esubId.equals(appContext.getString(R.string.subscriptions_id_3_month))) {
            return (System.currentTimeMillis() - subTimeStamp) <= (3600 * 24 * 31 * 3 * 1000L);
        } else if (esubId.equals(appContext.getString(R.string.subscriptions_id_6_month))) {
            return (System.currentTimeMillis() - subTimeStamp) <= (3600 * 24 * 31 * 6 * 1000L);
        } else if (esubId.equals(appContext.getString(R.string.subscriptions_id_12_month))) {
            return (System.currentTimeMillis() - subTimeStamp) <= (3600 * 24 * 366 * 1000L);
        }
        return false;
    }

    /**
     * Maps a billing response code to a user-facing string resource; any code not listed, OK
     * included, gets the not-ready message.
     */
    public static String getErrorMessage(Context context, int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                return context.getString(R.string.purchase_error_developer_error);
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                return context.getString(R.string.purchase_error_item_already_owned);
            case BillingClient.BillingResponse.ERROR:
                return context.getString(R.string.purchase_error_error);
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                return context.getString(R.string.purchase_error_billing_unavailable);
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                return context.getString(R.string.purchase_error_item_not_owned);
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                return context.getString(R.string.purchase_error_item_unavailable);
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                return context.getString(R.string.purchase_error_feature_not_support);
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                return context.getString(R.string.purchase_error_service_unavailable);
            default:
                return context.getString(R.string.purchase_error_not_ready);
        }
    }

    /**
     * Adds every SKU from the list to the set returned by KiwiApplication.getStickerBuys and
     * writes the merged set back, so earlier entries are kept and duplicates collapse.
     */
    private static void parsePurchaseList(Context context, List<Purchase> purchaseList) {
        Set<String> skuSet = KiwiApplication.getStickerBuys(context);
        for (Purchase purchase : purchaseList) {
            skuSet.add(purchase.getSku());
        }
        SharedPrefsUtil.setStickerBuysSet(context, skuSet);
    }
}
