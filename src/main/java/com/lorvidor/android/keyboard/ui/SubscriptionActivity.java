/*
 * Shows four subscription offers and runs a Google Play Billing purchase for the one tapped.
 * onCreate builds the screen, strikes through the listed original prices and starts the billing
 * connection. A tap goes through onClick to purchaseForSub, which launches the billing flow, and
 * the library reports the outcome back through onPurchasesUpdated. A success stores the SKU and
 * purchase time via SharedPrefsUtil, sets flag and closes the screen, and onBackPressed turns flag
 * into the result code the caller receives. Analytics events are sent at creation, on each tap and
 * for each outcome.
 */
package com.lorvidor.android.keyboard.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.List;

public class SubscriptionActivity extends KeyboardBaseActivity implements PurchasesUpdatedListener,
        View.OnClickListener {

    private static final String TAG = "SubscriptionActivity";

    /**
     * Created in onCreate and released in onDestroy; purchaseForSub depends on its isReady state
     * because the connection is set up asynchronously.
     */
    private BillingClient mBillingClient;
    /**
     * Set when a purchase from an OK update is recorded; onBackPressed maps it to result code 1,
     * and to 0 otherwise.
     */
    private boolean flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melons_activity_subscription);

        TextView button1Month = findViewById(R.id.bt_subscriptions_1_month);
        TextView button3Month = findViewById(R.id.bt_subscriptions_3_month);
        TextView button6Month = findViewById(R.id.bt_subscriptions_6_month);
        TextView button12Month = findViewById(R.id.bt_subscriptions_12_month);

        TextView originalPrice3Month = findViewById(R.id.subscriptions_original_price_3_month);
        TextView originalPrice6Month = findViewById(R.id.subscriptions_original_price_6_month);
        TextView originalPrice12Month = findViewById(R.id.subscriptions_original_price_12_month);

        // 加删除线
        String originalPriceText3Month = getString(R.string.subscriptions_original_price_3_month);
        // The strikethrough span covers the whole string, from 0 to its length; exclusive bounds
        // mean text later added at either edge would not be struck.
        SpannableString spannableString3Month = new SpannableString(originalPriceText3Month);
        StrikethroughSpan strikethroughSpan3Month = new StrikethroughSpan();
        spannableString3Month.setSpan(strikethroughSpan3Month, 0, originalPriceText3Month.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalPrice3Month.setText(spannableString3Month);

        String originalPriceText6Month = getString(R.string.subscriptions_original_price_6_month);
        SpannableString spannableString6Month = new SpannableString(originalPriceText6Month);
        StrikethroughSpan strikethroughSpan6Month = new StrikethroughSpan();
        spannableString6Month.setSpan(strikethroughSpan6Month, 0, originalPriceText6Month.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalPrice6Month.setText(spannableString6Month);

        String originalPriceText12Month = getString(R.string.subscriptions_original_price_12_month);
        SpannableString spannableString12Month = new SpannableString(originalPriceText12Month);
        StrikethroughSpan strikethroughSpan12Month = new StrikethroughSpan();
        spannableString12Month.setSpan(strikethroughSpan12Month, 0, originalPriceText12Month.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalPrice12Month.setText(spannableString12Month);

        button1Month.setOnClickListener(this);
        button3Month.setOnClickListener(this);
        button6Month.setOnClickListener(this);
        button12Month.setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.subscriptions_title);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The activity itself is the purchases listener, so purchase results arrive in
        // onPurchasesUpdated on this instance.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        // Both callbacks only log, so readiness is checked at tap time in purchaseForSub rather
        // than tracked here.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected()");
            }
        });

        AnalysisHelper.onEvent(this, "SubscriptionActivityCreate");
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.e(TAG, "onPurchasesUpdated " + responseCode);
        // OK with a null list is not handled as a success; it falls through to the final else and
        // reports the code.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            // Every purchase overwrites the stored SKU and purchase time, so with several
            // purchases in one update the last one's values are what SharedPrefsUtil keeps.
            for (Purchase purchase : purchases) {
                Log.e(TAG, "onPurchasesUpdated purchase = " + purchase);
                //购买成功处理相关逻辑
                SharedPrefsUtil.setSubscriptionId(this, purchase.getSku());
                SharedPrefsUtil.setSubscriptionTime(this, purchase.getPurchaseTime());
                flag = true;
                analysisPurchaseResultSuccess(purchase.getSku());
                onBackPressed();
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // Cancellation and every other non-success code report the same event, with the code
            // appended as decimal text; for example a code of 3 is sent as "result msg : 3".
            analysisPurchaseResult(responseCode + "");
        } else {
            analysisPurchaseResult(responseCode + "");
        }
    }

    @Override
    public void onClick(View view) {
        // Each button maps to a SKU read from string resources; the tap event is logged after
        // purchaseForSub returns, including when it stopped early.
        if (view.getId() == R.id.bt_subscriptions_1_month) {
            purchaseForSub(getString(R.string.subscriptions_id_1_month));
            analysisItemPress(getString(R.string.subscriptions_id_1_month));
        } else if (view.getId() == R.id.bt_subscriptions_3_month) {
            purchaseForSub(getString(R.string.subscriptions_id_3_month));
            analysisItemPress(getString(R.string.subscriptions_id_3_month));
        } else if (view.getId() == R.id.bt_subscriptions_6_month) {
            purchaseForSub(getString(R.string.subscriptions_id_6_month));
            analysisItemPress(getString(R.string.subscriptions_id_6_month));
        } else if (view.getId() == R.id.bt_subscriptions_12_month) {
            purchaseForSub(getString(R.string.subscriptions_id_12_month));
            analysisItemPress(getString(R.string.subscriptions_id_12_month));
        }
    }

    private void analysisItemPress(String purchaseId) {
        Bundle bundle = new Bundle();
        bundle.putString("name", purchaseId);
        AnalysisHelper.onEvent(this, "SubscriptionItemClick", bundle);
    }

    private void analysisPurchaseResult(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "result msg : " + msg);
        AnalysisHelper.onEvent(this, "SubscriptionPurchaseResult", bundle);
    }

    private void analysisPurchaseResultSuccess(String purchaseId) {
        Bundle bundle = new Bundle();
        bundle.putString("name", purchaseId);
        AnalysisHelper.onEvent(this, "SubscriptionSuccess", bundle);
    }

    private void purchaseForSub(String subscriptionId) {
        // A tap can come before onBillingSetupFinished or after a disconnect; a toast and a "not
        // ready" result event then take the place of the purchase.
        if (!mBillingClient.isReady()) {
            Toast.makeText(getApplicationContext(), R.string.purchase_error_not_ready,
                    Toast.LENGTH_SHORT).show();
            analysisPurchaseResult("not ready");
            return;
        }
        // When the Play Store reports anything other than OK for subscription support, the flow is
        // not launched.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType
                .SUBSCRIPTIONS);
        if (responseCode != BillingClient.BillingResponse.OK) {
            Toast.makeText(getApplicationContext(),
                    R.string.purchase_error_feature_not_support, Toast.LENGTH_SHORT).show();
            analysisPurchaseResult("feature subs not support");
            return;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSku(subscriptionId)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // The result does not come back here; it arrives later in onPurchasesUpdated.
        mBillingClient.launchBillingFlow(this, billingFlowParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is ended and cleared only when it reports ready; otherwise the field is left
        // as it is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // The codes 1 and 0 differ from RESULT_OK (-1), so a caller must compare against 1 to
        // detect a completed purchase; 0 equals RESULT_CANCELED.
        setResult(flag ? 1 : 0);
        super.onBackPressed();
    }
}
