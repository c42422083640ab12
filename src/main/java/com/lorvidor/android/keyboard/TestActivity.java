/*
 * Developer test screen whose buttons trigger separate actions: sending a new-dictionary
 * broadcast, starting a billing connection that looks up SKU details, bulk-inserting rows into the
 * sticker content provider, reading one sticker row back, and asking the sticker search manager to
 * download base expression stickers. onClick dispatches on view id to each action, and the content
 * resolver fetched in onCreate is shared by the database helpers. The billing path runs init, then
 * query only after a successful setup callback. The payment launchers depend on mBillingClient
 * having been built by init first. Language helpers compare input method subtypes through
 * LanguageData equality.
 */
package com.lorvidor.android.keyboard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.inputmethod.compat.InputMethodSubtypeCompatUtils;
import com.android.inputmethod.dictionarypack.DictionaryPackConstants;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerStateListener;
import com.lorvidor.android.keyboard.search.StickerProvider;
import com.lorvidor.android.keyboard.search.StickerSearchManager;
import com.lorvidor.android.keyboard.utils.LanguageUtil;
import com.lorvidor.android.keyboard.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener, OnActivityChangeListener, OnStickerStateListener {

    private ContentResolver contentResolver;
    private EditText        editText;

    /**
     * Starts this screen from any context and returns without doing anything for a null context.
     */
    public static void startTestActivity(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, TestActivity.class);
        // Starting an activity from a non-Activity context, such as an application or service
        // context, requires FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_layout);
        // Kept in a field so queryDb can use it, and installDb reassigns it from the same call on
        // every insert.
        contentResolver = this.getContentResolver();
        initView();
    }

    private void initView() {
        findViewById(R.id.send_dictionary_update_broadcast).setOnClickListener(this);
        findViewById(R.id.test_language).setOnClickListener(this);
        findViewById(R.id.db_test).setOnClickListener(this);
        findViewById(R.id.db_query).setOnClickListener(this);
        editText = findViewById(R.id.text);
        findViewById(R.id.download).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.send_dictionary_update_broadcast) {

            sendDictionaryUpdateBroadcast();

        } else if (viewId == R.id.test_language) {

            // The test_language button runs the billing connection flow, not testLanguage.
            pay();

        } else if (viewId == R.id.db_test) {

            // Inserts one row per index starting at 0, each carrying its index as sticker_id, with
            // every insert a separate provider call on the UI thread.
            for (int i = 0; i < 9131; i++) {
                installDb(i);
            }


        } else if (viewId == R.id.db_query) {

            queryDb();

        } else if (viewId == R.id.download) {

            downloadBaseExpressionSticker();
        }
    }

    private void clickPly() {

    }

    private void downloadBaseExpressionSticker() {
        StickerSearchManager.getInstance().downloadBaseExpressionSticker();
    }


    private void queryDb() {

        Uri contentUri = new Uri.Builder().scheme("content")
            .authority(StickerProvider.getContentUri(this).getAuthority())
            .appendPath("sticker")
            .appendPath("2")
            .build();

        Log.e("TestActivity", "contentUri   : " + contentUri.toString());

        Cursor query = contentResolver.query(contentUri, new String[]{
            "_id",
            "sticker_id",
            "description",
            "local_url",
            "url",}, null, null, null);

        // ContentResolver.query can return null, hence the guard, and each row's columns are
        // looked up by name through getColumnIndex.
        while (query != null && query.moveToNext()) {
            int id = query.getInt(query.getColumnIndex("_id"));
            String sticker_id = query.getString(query.getColumnIndex("sticker_id"));
            String description = query.getString(query.getColumnIndex("description"));
            String local_url = query.getString(query.getColumnIndex("local_url"));
            String url = query.getString(query.getColumnIndex("url"));
        }
        // A non-null cursor is closed to release it, and a null one is only logged.
        if (query != null) {
            query.close();
        } else {
            Log.e("TestActivity", "query == null");
        }
    }

    private void installDb(int i) {

        contentResolver = this.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // The index is stored as a string, and because a later ContentValues put for the same key
        // replaces the earlier one, every row's description ends up as "ok" rather than the edit
        // text.
        contentValues.put("sticker_id", "" + i);
        contentValues.put("description", "" + editText.getText().toString());
        contentValues.put("description", "ok");
        contentValues.put("local_url", "/data/user/0/com.lorvidor.android.keyboard/files/stickers/7/sticker/64.gif");
        contentValues.put("url", "http://images.example/20180208080314_FhzuAJ_Screenshot.jpeg");

        // Rows go to the provider's base content URI, not to the /sticker/<n> form that queryDb
        // reads.
        contentResolver.insert(StickerProvider.getContentUri(this), contentValues);

    }

    /**
     * Logs languages that appear among this IME's subtypes but have no ASCII-capable subtype,
     * because removeAll drops every entry equal by locale and display name to an available one.
     * For example, if subtypes give en_US and ru and only en_US is ASCII-capable, the log holds
     * just (ru:<display>).
     */
    private void testLanguage() {
        List<LanguageData> allLanguage = getAllLanguage();

        List<LanguageData> availableLanguage = getAvailableLanguage();

        allLanguage.removeAll(availableLanguage);

        StringBuffer stringBuffer = new StringBuffer();
        for (LanguageData languageData : allLanguage) {
            stringBuffer.append("(" + languageData.mLocale + ":" + languageData.mDisplay + ") \n");
        }

        Log.e("TestActivity", stringBuffer.toString());
    }

    /**
     * Collects one LanguageData per distinct locale and display pair among this IME's
     * ASCII-capable subtypes, and RichInputMethodManager is initialized first because getInstance
     * is used right after.
     */
    private ArrayList<LanguageData> getAvailableLanguage() {
        ArrayList<LanguageData> languageDataArrayList = new ArrayList<>();
        RichInputMethodManager.init(getApplicationContext());
        final InputMethodInfo imi = RichInputMethodManager.getInstance().getInputMethodInfoOfThisIme();
        final int count = imi.getSubtypeCount();
        for (int i = 0; i < count; i++) {
            final InputMethodSubtype subtype = imi.getSubtypeAt(i);
            LanguageData languageData = new LanguageData(getApplicationContext(), subtype);

            // The duplicate check uses LanguageData.equals, so a locale offered by several
            // subtypes is added once.
            if (languageDataArrayList.contains(languageData)) {
                continue;
            }
            if (InputMethodSubtypeCompatUtils.isAsciiCapable(subtype)) {
                languageDataArrayList.add(languageData);
            }
        }

        return languageDataArrayList;
    }

    /**
     * Same walk as getAvailableLanguage but without the ASCII-capable filter.
     */
    private ArrayList<LanguageData> getAllLanguage() {
        ArrayList<LanguageData> languageDataArrayList = new ArrayList<>();
        RichInputMethodManager.init(getApplicationContext());
        final InputMethodInfo imi = RichInputMethodManager.getInstance().getInputMethodInfoOfThisIme();
        final int count = imi.getSubtypeCount();
        for (int i = 0; i < count; i++) {
            final InputMethodSubtype subtype = imi.getSubtypeAt(i);
            LanguageData languageData = new LanguageData(getApplicationContext(), subtype);

            if (languageDataArrayList.contains(languageData)) {
                continue;
            }
            languageDataArrayList.add(languageData);
        }

        return languageDataArrayList;
    }

    private void sendDictionaryUpdateBroadcast() {
        Toast.makeText(this, "send_dictionary_update_broadcast", Toast.LENGTH_SHORT).show();
        // The action string is resolved for this context by DictionaryPackConstants and sent as a
        // plain broadcast with no extras.
        final Intent newDictBroadcast = new Intent(DictionaryPackConstants.getNewDictionaryIntentAction(this));
        sendBroadcast(newDictBroadcast);
    }

    /**
     * For OnActivityChangeListener this screen reports the keyboard as never shown, and the show,
     * hide, refresh and float-button callbacks below do nothing.
     */
    @Override
    public boolean isKeyboardShown() {
        return false;
    }

    @Override
    public void showKeyboard() {

    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void refreshEditState() {

    }

    @Override
    public void hideFloatButton() {

    }

    /**
     * Language entry built from one input method subtype, where two entries are equal when locale
     * and display name both match, which contains and removeAll rely on.
     */
    static class LanguageData {
        int          mDialogSelectposition = -1;
        Context      mContext;
        String       mDisplay;
        String       mLocale;
        List<String> mSupportLayout;
        String       mLayout;

        LanguageData(Context context, InputMethodSubtype subtype) {
            mContext = context;
            mLocale = subtype.getLocale();
            mDisplay = SubtypeLocaleUtils.getSubtypeLocaleDisplayNameInSystemLocale(mLocale);
            mSupportLayout = LanguageUtil.getListByKey(mContext, mLocale);
            // mLayout takes the first supported layout and stays null when the lookup returns null
            // or an empty list.
            if (mSupportLayout != null && mSupportLayout.size() > 0) {
                mLayout = mSupportLayout.get(0);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof LanguageData) {
                LanguageData target = (LanguageData) obj;

                // Both fields are dereferenced on this side, so mLocale and mDisplay must be
                // non-null for the comparison to run.
                return this.mLocale.equals(target.mLocale) && this.mDisplay.equals(target.mDisplay);
            }
            return false;
        }
    }

    private static final String TAG = "TestActivity";

    private BillingClient mBillingClient;
    /**
     * Holds the value returned by launchBillingFlow, and onActivityResult shows a toast only when
     * a request code equals it.
     */
    private int           mResponseCode;

    /**
     * Builds the billing client with this activity as purchase listener and connects, and only an
     * OK setup result goes on to query SKU details; each call builds a new client.
     */
    private void init() {
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                Log.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    query();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected()");
            }
        });

    }

    /**
     * Requires init to have built mBillingClient, then launches the subscription purchase flow and
     * stores its response code.
     */
    private void payForSUBS() {
        BillingFlowParams build = BillingFlowParams.newBuilder().setSku("monthly_subscription").setType(BillingClient.SkuType.SUBS).build();
        mResponseCode = mBillingClient.launchBillingFlow(this, build);
    }

    /**
     * Same as payForSUBS but for the in-app product, with the same precondition.
     */
    private void payForINAPP() {
        BillingFlowParams build = BillingFlowParams.newBuilder().setSku("stickerpack_test").setType(BillingClient.SkuType.INAPP).build();
        mResponseCode = mBillingClient.launchBillingFlow(this, build);

    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.e(TAG, "onPurchasesUpdated() mResponseCode:" + responseCode);
    }

    private void pay() {
        init();
    }

    private void querryForPachase() {
        // Synchronous lookup of in-app purchases, which also needs mBillingClient from init.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    private void query() {
        // Returns early unless the connection is ready, and init calls this only after an OK setup
        // result.
        if (!mBillingClient.isReady()) {
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add("stickerpack_test");
        skuList.add("monthly_subscription");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        // Both SKU ids go in a single request typed as SUBS.
        builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(builder.build(),
            new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    // A failed response or a null list ends the callback, otherwise each returned
                    // SKU is logged.
                    if (responseCode != BillingClient.BillingResponse.OK || skuDetailsList == null)
                        return;

                    for (SkuDetails sku : skuDetailsList) {
                        String skuType = sku.getSku();
                        String price = sku.getPrice();
                        Logger.e(TAG, "sku = " + sku.toString());
                    }
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares the request code with the stored launchBillingFlow response, and every result
        // is logged either way.
        if (mResponseCode == requestCode) {
            Toast.makeText(this, "requestCode:" + requestCode + "   resultCode:" + resultCode, Toast.LENGTH_SHORT).show();
        }
        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }
}
