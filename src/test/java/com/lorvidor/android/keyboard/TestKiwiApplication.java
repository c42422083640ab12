package com.lorvidor.android.keyboard;

import android.support.v4.content.FileProvider;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;

import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Robolectric gives each test a new application of this class (Test + the manifest's application).
 * A device starts the app's process once, with its process-wide caches empty; here the tests share
 * one JVM, so the caches built on the previous test's application are dropped first.
 */
public class TestKiwiApplication extends KiwiApplication {
    @Override
    public void onCreate() {
        for (String cache : new String[]{"sKeyboardThemeFactory", "sQuickTextKeyFactory", "sStickerBuys", "sStickerAdWatchs"}) {
            ReflectionHelpers.setStaticField(KiwiApplication.class, cache, null);
        }
        isInSearchMode = false;
        ReflectionHelpers.setStaticField(SharedPrefsUtil.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(SharedPrefsUtil.class, "editor", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.setStaticField(AudioAndHapticFeedbackManager.class, "sInstance", null);
        super.onCreate();
    }
}
