package com.lorvidor.android.keyboard;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactory;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.renrafen.sticker.lib.AppContext;

import java.util.HashSet;
import java.util.Set;

/**
 * The application. It holds the app-wide context and the objects the screens and the keyboard
 * share: the add-on factories (one of each, made on first use), the sticker image options, the
 * bought and ad-unlocked sticker sets, and a few current settings kept in memory.
 */
public class KiwiApplication extends Application {
    private static Context sContext;

    private static KeyboardThemeFactory sKeyboardThemeFactory;
    private static QuickTextKeyFactory sQuickTextKeyFactory;
    private static RequestOptions sStickerRequestOptions;
    private static Set<String> sStickerBuys;
    private static Set<String> sStickerAdWatchs;
    private static String sCurrentLanguage;
    private static String sCoolFontName;
    private static Object sAdmobInterstitialAd;

    /**
     * True while the keyboard shows its GIF search field, so typed keys go there. The keyboard
     * sets it when the search opens; the search view clears it when it closes.
     */
    public static boolean isInSearchMode;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        AppContext.init(this);
        // On a device facebook-core's own init provider does this; its manifest is not merged here.
        FacebookSdk.sdkInitialize(this);
        // Both keep the first value ever written (first start time and version).
        SharedPrefsUtil.setFirstApplicationCreateTime(this);
        SharedPrefsUtil.setFirstApplicationVersion(this);

        // Add-on apps installed, updated or removed: read the add-ons again on next use.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (sKeyboardThemeFactory != null) {
                    sKeyboardThemeFactory.loadAllAddOn();
                }
                if (sQuickTextKeyFactory != null) {
                    sQuickTextKeyFactory.loadData();
                }
            }
        }, filter);
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized KeyboardThemeFactory getKeyboardThemeFactory(Context context) {
        if (sKeyboardThemeFactory == null) {
            sKeyboardThemeFactory = new KeyboardThemeFactory(context.getApplicationContext());
        }
        return sKeyboardThemeFactory;
    }

    public static synchronized QuickTextKeyFactory getQuickTextKeyFactory(Context context) {
        if (sQuickTextKeyFactory == null) {
            sQuickTextKeyFactory = new QuickTextKeyFactory(context.getApplicationContext());
        }
        return sQuickTextKeyFactory;
    }

    /**
     * Shared Glide options for sticker and GIF images (cached on disk in full and resized). They
     * clone themselves when a caller adds to them, so callers may chain override() and the like.
     */
    public static synchronized RequestOptions getStickerRequestOptions(Context context) {
        if (sStickerRequestOptions == null) {
            sStickerRequestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).autoClone();
        }
        return sStickerRequestOptions;
    }

    /**
     * The Play purchase ids of bought sticker packs. The set is live: callers add to it and then
     * store it with SharedPrefsUtil.setStickerBuysSet.
     */
    public static synchronized Set<String> getStickerBuys(Context context) {
        if (sStickerBuys == null) {
            sStickerBuys = new HashSet<>();
            SharedPrefsUtil.getStickerBuys(context, sStickerBuys);
        }
        return sStickerBuys;
    }

    /**
     * The ids of sticker packs unlocked by watching an ad. Live like getStickerBuys; stored with
     * SharedPrefsUtil.setStickerAdSet.
     */
    public static synchronized Set<String> getStickerAdWatchs(Context context) {
        if (sStickerAdWatchs == null) {
            sStickerAdWatchs = new HashSet<>();
            SharedPrefsUtil.getStickerAd(context, sStickerAdWatchs);
        }
        return sStickerAdWatchs;
    }

    /**
     * The keyboard's current language code (for sticker search), as last stored.
     */
    public static String getCurrentLanguage(Context context) {
        if (sCurrentLanguage == null) {
            sCurrentLanguage = SharedPrefsUtil.getKeyboardLanguage(context);
        }
        return sCurrentLanguage;
    }

    /**
     * Called by SharedPrefsUtil after it stored the language.
     */
    public static void setCurrentLanguage(Context context, String language) {
        sCurrentLanguage = language;
    }

    /**
     * Called by SharedPrefsUtil after it stored the cool font.
     */
    public static void setCoolFontName(Context context, String name) {
        sCoolFontName = name;
    }

    /**
     * The interstitial ad loaded for the app's screens, kept between them; screens clear it
     * (null) when they are destroyed.
     */
    public static void setAdmobInterstitialAd(Object interstitialAd) {
        sAdmobInterstitialAd = interstitialAd;
    }
}
