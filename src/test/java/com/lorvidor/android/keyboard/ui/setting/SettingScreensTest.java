/*
 * Walks the keyboard's settings screens under Robolectric: the main screen's settings tab, the
 * preference pages hosted by SettingTweaksActivity, the about screen with its consent row, the
 * font and sound pickers, and the debug TestActivity. Each test starts with this keyboard enabled
 * and picked. Most checks click a view, run the main looper, then inspect the intent the click
 * started. Choices are verified where the keyboard reads them: default preferences,
 * SharedPrefsUtil, the StickerProvider row count and the running keyboard's key typeface.
 */
package com.lorvidor.android.keyboard.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.settings.AppearanceSettingsFragment;
import com.android.inputmethod.latin.settings.CorrectionSettingsFragment;
import com.android.inputmethod.latin.settings.CustomInputStyleSettingsFragment;
import com.android.inputmethod.latin.settings.GestureSettingsFragment;
import com.android.inputmethod.latin.settings.PreferencesSettingsFragment;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.TestActivity;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactoryTest;
import com.lorvidor.android.keyboard.quicktext.KeyboardHost;
import com.lorvidor.android.keyboard.search.StickerProvider;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.theme.ThemeStoreFragmentTest;
import com.lorvidor.android.keyboard.utils.DataCleanManager;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.TypefaceUtil;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** This keyboard enabled and picked, as the setup guide leaves it. */
    @Before
    public void keyboardChosen() throws Exception {
        ThemeStoreFragmentTest.keyboardChosen();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserting performClick's result checks that a listener is attached. The looper is then
     * idled, and the next started activity is returned, or null when none was started.
     */
    private static Intent click(android.app.Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The share and mail rows wrap their intent in a chooser. This helper checks the wrapper and
     * returns the inner intent from EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * MineFragment.FLAG picks which page SettingTweaksActivity shows; pages 7 to 12 map to
     * preference fragments.
     */
    private SettingTweaksActivity openPage(int page) {
        return Robolectric.buildActivity(SettingTweaksActivity.class,
                new Intent(app, SettingTweaksActivity.class).putExtra(MineFragment.FLAG, page)).setup().get();
    }

    private static RecyclerView laidOut(RecyclerView grid) {
        // RecyclerView creates item views only during layout, so the grid is first given an exact
        // 1080 by 1920 size.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void settingsTabRowsOpenTheirScreensAndClearTheCache() throws Exception {
        // A 2048-byte file in the cache dir gives the cache row something to clear. 2048 bytes
        // reads as 2.0KB, which the toast pattern below matches.
        File cached = new File(app.getCacheDir(), "images/a.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        // SOURCE 2 opens the main screen on its settings tab.
        KeyboardMainActivity main = Robolectric.buildActivity(KeyboardMainActivity.class,
                new Intent(app, KeyboardMainActivity.class).putExtra(KeyboardMainActivity.SOURCE, 2)).setup().get();
        idle();
        assertTrue(main.findViewById(R.id.setting_scroll).isShown());

        assertEquals(LanguageManageActivity.class.getName(), click(main, R.id.language_settings).getComponent().getClassName());
        assertEquals("market://details?id=" + app.getPackageName(), click(main, R.id.rating_settings).getDataString());
        assertEquals(KeyboardAboutActivity.class.getName(), click(main, R.id.about_settings).getComponent().getClassName());
        assertEquals(Settings.ACTION_USER_DICTIONARY_SETTINGS, click(main, R.id.keyboard_dictionary_settings).getAction());
        // The settings row opens preference page 7.
        assertEquals(7, click(main, R.id.settings).getIntExtra(MineFragment.FLAG, 0));
        // The cache row starts no activity. It clears the cache and reports the freed size in a
        // toast, and afterwards getCacheSize reports "0K".
        assertNull(click(main, R.id.cache_settings));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("2\\.\\dKB" + main.getString(R.string.cache_clean_prompt)));
        assertEquals("0K", DataCleanManager.getCacheSize(app));
        // A device with no user dictionary screen: its row opens nothing, and the app stays.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes Robolectric throw for intents no activity resolves, so no
        // intent is recorded for this row.
        assertNull(click(main, R.id.keyboard_dictionary_settings));
    }

    @Test
    public void preferencePagesOpenAndStoreUnderTheKeysTheKeyboardReads() {
        Class<?>[] fragments = {PreferencesSettingsFragment.class, AppearanceSettingsFragment.class, GestureSettingsFragment.class,
                CorrectionSettingsFragment.class, AdvancedSettingsFragment.class, CustomInputStyleSettingsFragment.class};
        // The lookup is fragments[page - 7], so page 7 is PreferencesSettingsFragment and page 12
        // is CustomInputStyleSettingsFragment.
        for (int page = 7; page <= 12; page++) {
            assertEquals(fragments[page - 7], openPage(page).getSupportFragmentManager().findFragmentById(R.id.main_ui_content).getClass());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ListView preferences = openPage(7).findViewById(android.R.id.list);
        // Clicking row 1 of page 7 through its adapter view turns on the value stored under
        // settings_key_sound_on.
        preferences.performItemClick(preferences.getAdapter().getView(1, null, preferences), 1, 1);
        assertTrue(prefs.getBoolean(app.getString(R.string.settings_key_sound_on), false));

        SettingTweaksActivity advanced = openPage(11);
        ListView advancedList = advanced.findViewById(android.R.id.list);
        // Row 1 of the advanced page, 11, opens page 12, the custom input style screen.
        advancedList.performItemClick(advancedList.getAdapter().getView(1, null, advancedList), 1, 1);
        assertEquals(12, shadowOf(advanced).getNextStartedActivity().getIntExtra(MineFragment.FLAG, 0));

        // SETTING_EFFECT shows the SettingsFragment row list. Its gesture row carries FLAG 9,
        // which is the gesture page, index 2 of fragments.
        SettingTweaksActivity rows = openPage(SettingsFragment.SETTING_EFFECT);
        assertEquals(SettingsFragment.class, rows.getSupportFragmentManager().findFragmentById(R.id.main_ui_content).getClass());
        assertEquals(9, click(rows, R.id.screen_gesture).getIntExtra(SettingsFragment.FLAG, 0));
    }

    @Test
    public void aboutShowsVersionAndOpensMailTermsFeedbackShareAndConsent() throws Exception {
        KeyboardAboutActivity about = Robolectric.buildActivity(KeyboardAboutActivity.class).setup().get();
        // The shown version must match versionName from the package manager.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // The consent row stays hidden until a consent answer exists.
        assertEquals(View.GONE, about.findViewById(R.id.gdpr_parent).getVisibility());

        // The mail row's chooser carries the address resource as EXTRA_EMAIL. The terms, feedback
        // and share rows each start an intent checked by its data or extra text.
        assertArrayEquals(new String[]{app.getString(R.string.melons_email_address)},
                chosen(click(about, R.id.about_email)).getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("http://www.keyboardapp.example/privacy/tac.html", click(about, R.id.about_service).getDataString());
        assertEquals("mailto:" + app.getString(R.string.sticker_email_address), click(about, R.id.feedback_settings).getDataString());
        assertTrue(chosen(click(about, R.id.share_settings)).getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.keyboard_app_name)));

        // once the main screen's consent prompt has been answered, the row shows and re-asks
        GDPRHelper.showConsentDialog(about, "#53D41E", status -> { });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A new about screen reads the stored answer: the positive button left consent on, so the
        // row shows with its switch checked.
        about = Robolectric.buildActivity(KeyboardAboutActivity.class).setup().get();
        SwitchCompat consent = about.findViewById(R.id.gdpr_switch);
        assertTrue(about.findViewById(R.id.gdpr_parent).isShown() && consent.isChecked());
        // Tapping the row opens the consent dialog again. Its negative button turns the switch off
        // and stores NON_PERSONALIZED.
        click(about, R.id.gdpr_parent);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(consent.isChecked());
        assertEquals(ConsentStatus.NON_PERSONALIZED, GDPRHelper.getGDPRConsentStatus(app));
    }

    @Test
    public void fontAndSoundChoicesAreStoredAndTriedInTheField() throws Exception {
        // The keyboard host is built before the choice, so restart below shows the keyboard on a
        // new field.
        KeyboardHost host = new KeyboardHost(false);
        SettingFontListActivity fonts = Robolectric.buildActivity(SettingFontListActivity.class).setup().get();
        // Picking row 1 stores its font file name, resets the cool font to its default and focuses
        // the try-out field.
        laidOut(fonts.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        idle();
        assertEquals("DejaVuSansMono.ttf", SharedPrefsUtil.getKeyboardFontName(app, null));
        assertEquals("cool_font_default", SharedPrefsUtil.getKeyboardCoolFontName(app, null));
        assertTrue(fonts.findViewById(R.id.item_edit_text).hasFocus());
        // The running keyboard's next field: the keys in the font.
        host.restart();
        // The first key of the first row in engine_keys must use the typeface TypefaceUtil builds
        // from the stored font.
        TextView key = (TextView) ((ViewGroup) ((ViewGroup) host.input.findViewById(R.id.engine_keys)).getChildAt(0)).getChildAt(0);
        assertEquals(TypefaceUtil.getNewTypeface(app, null), key.getTypeface());

        // Fresh factories plus the theme app make that app's sound available, and its package is
        // preselected as the sound source.
        KeyboardThemeFactoryTest.newAppFactories();
        KeyboardThemeFactoryTest.installThemeApp();
        KiwiApplication.getKeyboardThemeFactory(app).setAddOnEnabled("ocean_theme", true);
        SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(app, KeyboardThemeFactoryTest.THEME_PKG);
        SettingSoundsListActivity sounds = Robolectric.buildActivity(SettingSoundsListActivity.class).setup().get();
        // Opening the list keeps the preselected package.
        assertEquals(KeyboardThemeFactoryTest.THEME_PKG, SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(app, null));
        RecyclerView grid = laidOut(sounds.findViewById(R.id.recycler_view));
        // The theme app's sound appears at grid position 5 as "Ocean click".
        assertEquals("Ocean click", ((TextView) grid.getChildAt(5).findViewById(R.id.item_name)).getText().toString());
        // Picking position 2 stores "Piano", switches the sound package back to this app, turns
        // sound on and focuses the try-out field.
        grid.getChildAt(2).performClick();
        idle();
        assertEquals("Piano", SharedPrefsUtil.getKeyboardSoundName(app, null));
        assertEquals(app.getPackageName(), SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(app, null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.settings_key_sound_on), false));
        assertTrue(sounds.findViewById(R.id.item_edit_text).hasFocus());
    }

    private int rows() {
        // Counts all StickerProvider rows; try-with-resources closes the cursor after counting.
        try (Cursor rows = app.getContentResolver().query(StickerProvider.getContentUri(app), null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void debugScreensSendTheDictionaryBroadcastQueryProductsAndFillTheStickerProvider() throws Exception {
        // startTestActivity only records an intent, and the activity is built from that captured
        // intent.
        TestActivity.startTestActivity(app);
        Intent start = shadowOf(app).getNextStartedActivity();
        TestActivity test = Robolectric.buildActivity(TestActivity.class, start).setup().get();
        click(test, R.id.send_dictionary_update_broadcast);
        // The broadcast action is the app package plus ".newdict".
        assertEquals(app.getPackageName() + ".newdict", shadowOf(app).getBroadcastIntents().get(0).getAction());
        click(test, R.id.test_language);
        // The language button is checked through the log line that the billing setup callback
        // writes with response code 0.
        assertTrue(ShadowLog.getLogsForTag("TestActivity").stream().anyMatch(l -> l.msg.equals("onBillingSetupFinished() billingResponseCode:0")));
        click(test, R.id.db_test);
        click(test, R.id.db_query);
        // db_test and db_query leave 9131 rows, and this count is the baseline the download must
        // exceed.
        assertEquals(9131, rows());
        // The server runs only for this test and is stopped in finally even if the wait fails.
        StubServer.start();
        try {
            click(test, R.id.download);
            // Polls up to 400 times, idling the looper and sleeping 25 ms each round, about 10
            // seconds, until the row count changes.
            for (int i = 0; i < 400 && rows() == 9131; i++) {
                idle();
                Thread.sleep(25);
            }
            assertTrue(rows() > 9131);
        } finally {
            StubServer.stop();
        }
    }
}
