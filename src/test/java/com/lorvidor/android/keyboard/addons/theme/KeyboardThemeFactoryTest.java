/*
 * Each test installs its add-on app first and only then fetches the factory from KiwiApplication.
 * It then checks what the factory lists, which add-on is chosen, and what the factory drops once
 * the app is removed. installAddOnApp makes a package visible the way an installed app is: package
 * info pointing at the apk, a package context for its resources, and a receiver with meta-data and
 * an intent filter for the add-on action.
 */
package com.lorvidor.android.keyboard.addons.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKey;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * K8: add-ons from this app's resources and from installed add-on apps. An installed app is a
 * package made known to Robolectric's package manager whose resources are a small aapt-built apk
 * (src/test/addon-packages), with a receiver answering the add-on action.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardThemeFactoryTest {
    public static final String THEME_PKG = "com.lorvidor.keyboard.theme.ocean";
    public static final String EMOJI_PKG = "com.lorvidor.keyboard.emoji.round";

    /** The app's factories live in static fields, which outlast Robolectric's per-test application. */
    public static void newAppFactories() throws Exception {
        // Sets both static fields to null; the null target works because the fields are static,
        // and getDeclaredField throws if either name no longer exists.
        for (String name : new String[]{"sKeyboardThemeFactory", "sQuickTextKeyFactory"}) {
            java.lang.reflect.Field f = KiwiApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * apk is a file under /addon-packages on the test classpath; xmlMeta is the meta-data key
     * whose int value is the add-on XML resource id; nameMeta, when not null, adds a name entry.
     */
    private static void installAddOnApp(String apk, String pkg, String action, String xmlMeta, String xml, String nameMeta) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // getResource returns null for a missing apk, and the test then fails here.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir =
                new File(KeyboardThemeFactoryTest.class.getResource("/addon-packages/" + apk).toURI()).getPath();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Installed before createPackageContext, which throws NameNotFoundException for an unknown
        // package.
        pm.installPackage(info);
        Context context = app.createPackageContext(pkg, 0);
        // Registered in the shadow's static resources map under the package name, so the package's
        // resources come from the apk.
        ShadowPackageManager.resources.put(pkg, context.getResources());
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = pkg;
        receiver.name = pkg + ".AddOnReceiver";
        receiver.applicationInfo = info.applicationInfo;
        receiver.metaData = new Bundle();
        // getIdentifier returns 0 if the apk has no such XML, and the receiver then carries 0.
        receiver.metaData.putInt(xmlMeta, context.getResources().getIdentifier(xml, "xml", pkg));
        if (nameMeta != null) receiver.metaData.putString(nameMeta, "Round");
        pm.addOrUpdateReceiver(receiver);
        // A receiver plus an intent filter for the action, so a query for that action finds this
        // package.
        pm.addIntentFilterForReceiver(new ComponentName(pkg, receiver.name), new IntentFilter(action));
    }

    public static void installThemeApp() throws Exception {
        installAddOnApp("theme.apk", THEME_PKG, KeyboardThemeFactory.ACTION, KeyboardThemeFactory.META_DATA, "keyboard_themes", null);
    }

    public static void installEmojiApp() throws Exception {
        installAddOnApp("emoji.apk", EMOJI_PKG, "com.lorvidor.keyboard.plugin.new.KEYBOARD_EMOJI",
                "com.ex1aw.melons.keyboard.emoji.EMOJI_ICON", "emoji_pack", QuickTextKeyFactory.THEME_NAME_META_DATA);
    }

    /**
     * Strings of the form package/id let one assertion check both the order and which package each
     * add-on comes from.
     */
    private static List<String> ids(List<? extends com.lorvidor.android.keyboard.addons.AddOn> addOns) {
        List<String> ids = new ArrayList<>();
        for (com.lorvidor.android.keyboard.addons.AddOn a : addOns) ids.add(a.getPackageName() + "/" + a.getId());
        return ids;
    }

    @Test
    public void builtInAndInstalledThemes() throws Exception {
        installThemeApp();
        KeyboardThemeFactory factory = KiwiApplication.getKeyboardThemeFactory(RuntimeEnvironment.getApplication());
        String host = RuntimeEnvironment.getApplication().getPackageName();
        List<String> ids = ids(factory.getAllAddOns());
        // Six built-in themes plus the installed one make 7, with the built-ins first and the
        // ocean theme last at index 6.
        assertEquals(7, ids.size());
        assertEquals(host + "/lorvidor_theme_dark_frame", ids.get(0));
        assertEquals(THEME_PKG + "/ocean_theme", ids.get(6));
        KeyboardThemeAddOn ocean = factory.getAddOnById("ocean_theme");
        assertEquals("Ocean", ocean.getName().toString());
        assertEquals(THEME_PKG, ocean.getPackageContext().getPackageName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void builtInAndInstalledEmojiPacks() throws Exception {
        installEmojiApp();
        Application app = RuntimeEnvironment.getApplication();
        QuickTextKeyFactory factory = KiwiApplication.getQuickTextKeyFactory(app);
        assertEquals(List.of(app.getPackageName(), EMOJI_PKG), factory.getEmojiThemePkgs());
        // Index 1 is the installed pack, whose name comes from the receiver's meta-data.
        assertEquals(List.of("Round"), factory.getEmojiThemeNames().subList(1, 2));
        assertEquals(6, factory.getAllEmoji().size());
        assertFalse(factory.getAllEmoji().get(0).isEmpty());

        // A stored emoji history value, so the test can check below that choosing another pack
        // clears it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HistoryQuickTextKey_encoded_history_key", "x").commit();
        factory.setEmojiTheme(EMOJI_PKG);
        List<QuickTextKey> keys = factory.getAllAddOns();
        // With the pack chosen, only its one add-on is listed, and its first emoji list holds 2
        // entries.
        assertEquals(List.of(EMOJI_PKG + "/round_smileys"), ids(keys));
        assertEquals(2, factory.getAllEmoji().get(0).size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("HistoryQuickTextKey_encoded_history_key"));

        // The pack's app removed: it is no longer offered, and the built-in pack is loaded.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Both the receiver's filter and the package are removed, so neither the action query nor
        // the package lookup finds it.
        pm.clearIntentFilterForReceiver(new ComponentName(EMOJI_PKG, EMOJI_PKG + ".AddOnReceiver"));
        pm.removePackage(EMOJI_PKG);
        factory.loadData();
        assertEquals(List.of(app.getPackageName()), factory.getEmojiThemePkgs());
        // Back to the six built-in add-ons.
        assertEquals(6, factory.getAllAddOns().size());
    }

    /** One theme enabled at a time: the default until one is chosen, the default again when the chosen app is gone. */
    @Test
    public void enabledTheme() throws Exception {
        installThemeApp();
        KeyboardThemeFactory factory = KiwiApplication.getKeyboardThemeFactory(RuntimeEnvironment.getApplication());
        assertEquals("lorvidor_theme_light", factory.getEnabledAddOn().getId());
        factory.setAddOnEnabled("ocean_theme", true);
        // An unknown id leaves the enabled set unchanged, and enabling ocean_theme replaced the
        // default, so only one id remains.
        factory.setAddOnEnabled("no_such_theme", true);
        // Copied into a list so the comparison holds whatever collection getEnabledIds returns.
        assertEquals(List.of("ocean_theme"), new ArrayList<>(factory.getEnabledIds()));
        assertFalse(factory.isAddOnEnabled("lorvidor_theme_light"));

        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.clearIntentFilterForReceiver(new ComponentName(THEME_PKG, THEME_PKG + ".AddOnReceiver"));
        pm.removePackage(THEME_PKG);
        // Reloaded after removal: the enabled id no longer exists, so the default is enabled again
        // and six themes remain.
        factory.loadAllAddOn();
        assertEquals("lorvidor_theme_light", factory.getEnabledAddOn().getId());
        assertTrue(factory.isAddOnEnabled("lorvidor_theme_light"));
        assertEquals(6, factory.getAllAddOns().size());
    }
}
