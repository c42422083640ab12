/*
 * Robolectric tests for the main screen: bottom tabs, the SOURCE extra that picks a tab and store
 * page, the options menu, the try-keyboard field, the consent dialog and permission requests.
 * Before each test, the app's own input method service is registered as installed, enabled and
 * default. A stub server runs for the whole class, started before the first test and stopped after
 * the last. open() builds the activity through its full setup with a SOURCE extra and idles the
 * main looper. shownTab() then finds the one visible fragment among the four tab containers.
 */
package com.lorvidor.android.keyboard.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lorvidor.android.keyboard.ui.setting.MineFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.ui.sticker.StickerFragment;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;
import com.renrafen.sticker.lib.store.StickerStoreFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the main screen's tabs, source extra, menu, try-keyboard field, consent and permissions. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardMainActivityTest {
    private Context app;
    private InputMethodManager imm;
    private InputMethodInfo keyboard;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class rather than once per test.
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** The setup guide has been passed: the keyboard is enabled and the default. */
    @Before
    public void setUpKeyboard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Builds the InputMethodInfo from the first service in this package that answers
        // InputMethod.SERVICE_INTERFACE, with its metadata. get(0) throws if there is no such
        // service.
        keyboard = new InputMethodInfo(app, app.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0));
        // The keyboard is listed as installed and enabled, and the secure setting names it as
        // default.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(keyboard));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
    }

    private ActivityController<KeyboardMainActivity> open(int source) {
        ActivityController<KeyboardMainActivity> controller = Robolectric.buildActivity(KeyboardMainActivity.class,
                new Intent(app, KeyboardMainActivity.class).putExtra(KeyboardMainActivity.SOURCE, source)).setup();
        // Runs tasks posted during setup, such as fragment transactions, before the views are
        // read.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The one tab fragment shown; fails when none or more than one is. */
    private static Fragment shownTab(KeyboardMainActivity activity) {
        List<Fragment> shown = new ArrayList<>();
        // All four containers must hold a fragment, because findFragmentById returning null would
        // throw on isVisible().
        for (int id : new int[]{R.id.fragment_whats_app_sticker, R.id.fragment_sticker, R.id.fragment_store, R.id.fragment_setting}) {
            Fragment tab = activity.getSupportFragmentManager().findFragmentById(id);
            // A tab counts as shown only when the fragment is visible and its view is shown on
            // screen.
            if (tab.isVisible() && tab.getView().isShown()) {
                shown.add(tab);
            }
        }
        // The message lists the shown fragments, so a failure shows which tabs were visible.
        assertEquals(shown.toString(), 1, shown.size());
        return shown.get(0);
    }

    private static int storePage(KeyboardMainActivity activity) {
        // Returns the current page of the ViewPager inside the shown tab.
        return ((ViewPager) shownTab(activity).getView().findViewById(R.id.id_stickynavlayout_viewpager)).getCurrentItem();
    }

    @Test
    public void bottomTabsShowOneFragmentEach() {
        // Source 0 starts on StickerStoreFragment. The loop clicks each bottom item in order, and
        // the last item returns to the start tab.
        KeyboardMainActivity activity = open(0).get();
        assertTrue(shownTab(activity) instanceof StickerStoreFragment);
        int[] items = {R.id.sticker, R.id.store, R.id.setting, R.id.whats_app_sticker};
        Class<?>[] tabs = {StickerFragment.class, StoreFragment.class, MineFragment.class, StickerStoreFragment.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(tabs[i], shownTab(activity).getClass());
        }
    }

    @Test
    public void sourceExtraPicksTab() {
        // The emoji source opens the store on page 1, and the theme source opens it on page 0.
        KeyboardMainActivity emoji = open(KeyboardMainActivity.SOURCE_EMOJI).get();
        assertEquals(StoreFragment.class, shownTab(emoji).getClass());
        assertEquals(1, storePage(emoji));
        KeyboardMainActivity theme = open(KeyboardMainActivity.SOURCE_THEME).get();
        assertEquals(StoreFragment.class, shownTab(theme).getClass());
        assertEquals(0, storePage(theme));
        assertEquals(MineFragment.class, shownTab(open(KeyboardMainActivity.SOURCE_SETTING).get()).getClass());
        assertEquals(StickerFragment.class, shownTab(open(KeyboardMainActivity.SOURCE_STICKER).get()).getClass());
    }

    @Test
    public void menuOpensAddOnsManager() {
        KeyboardMainActivity activity = open(0).get();
        ShadowActivity shadow = shadowOf(activity);
        // The menu item starts an intent, which is then built into AddOnsManagerActivity, and the
        // test checks its three tabs.
        shadow.clickMenuItem(R.id.download_manager);
        Intent addOns = shadow.getNextStartedActivity();
        AddOnsManagerActivity manager = Robolectric.buildActivity(AddOnsManagerActivity.class, addOns).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((TabLayout) manager.findViewById(R.id.tl_index)).getTabCount());
    }

    @Test
    public void floatingButtonOpensTryKeyboardField() {
        KeyboardMainActivity activity = open(0).get();
        View row = activity.findViewById(R.id.input_text_rel);
        // While this keyboard is the default, the button shows the field row, focuses the field,
        // shows the soft input and hides the bottom navigation.
        activity.findViewById(R.id.show_keyboard).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(activity.findViewById(R.id.input_text).hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        // The screen growing back by more than a quarter (the soft keyboard closed) hides the field.
        activity.onLayoutChange(row, 0, 0, 720, 1280, 0, 0, 720, 600);
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_keyboard).getVisibility());

        // Not the default keyboard any more: the button opens the picker, not the field.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Ime");
        activity.findViewById(R.id.show_keyboard).performClick();
        assertEquals(View.GONE, row.getVisibility());
    }

    /** Region not yet known on a device in the UK (country GB): ads are not personalised. */
    @Test
    @Config(qualifiers = "en-rGB")
    public void unknownRegionOnAUkDeviceIsNotPersonalised() {
        // The en-rGB qualifier gives the country GB, and no region has been stored yet.
        assertFalse(AnalysisHelper.shouldPersonalized(app));
    }

    @Test
    public void consentThenContactsGuideThenPermissions() {
        // With the SIM country set to de, opening the activity shows the consent dialog first.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        KeyboardMainActivity activity = open(0).get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining consent must disable analytics collection, which the test checks through the
        // analytics log tag.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("analytics collection disabled")));
        // The next dialog is the contacts guide. Dismissing it leads to a request for contacts and
        // both storage permissions, in that order.
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide != consent && guide.isShowing());
        guide.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once contacts may be read there is no guide: only the missing permissions are asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        KeyboardMainActivity again = open(0).get();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(again).getLastRequestedPermission().requestedPermissions));
    }
}
