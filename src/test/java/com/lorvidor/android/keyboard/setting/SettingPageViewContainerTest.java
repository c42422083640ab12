/*
 * Tests the settings grid opened from the keyboard's settings key. The @Before builds it with
 * startKeyboard in the blue theme, and the @After closes the host. cell scrolls the grid one
 * position at a time to find a labelled item, because a RecyclerView only has views for bound
 * positions. tap clicks and lays out. Tests cover the grid's items and palette, toggles that write
 * preferences and dim icons, the height overlay, the text size dialog, the voice key, and the
 * screens or intents the other items start.
 */
package com.lorvidor.android.keyboard.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.quicktext.KeyboardHost;
import com.lorvidor.android.keyboard.ui.setting.LanguageManageActivity;
import com.lorvidor.android.keyboard.ui.setting.SettingTweaksActivity;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.view.ResizeView;
import com.renrafen.sticker.lib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The keyboard's settings grid (K5), opened from the settings key of LatinIME on a text field. */
@RunWith(RobolectricTestRunner.class)
public class SettingPageViewContainerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private KeyboardHost host;
    private View input;

    /** LatinIME on the typing screen's field, in the given theme, with its settings key tapped. */
    static KeyboardHost startKeyboard(String theme) {
        KiwiApplication.getKeyboardThemeFactory(RuntimeEnvironment.getApplication()).setAddOnEnabled(theme, true);
        KeyboardHost host = new KeyboardHost(false);
        host.key(LatinIME.CODE_SETTINGS_PANEL);
        return host;
    }

    @Before
    public void openSettings() {
        host = startKeyboard("lorvidor_theme_blue");
        input = host.input;
    }

    @After
    public void close() {
        host.close();
    }

    /** The grid cell labelled name, scrolled into the keyboard-high panel. */
    static View cell(View input, int name) {
        RecyclerView grid = input.findViewById(R.id.setting_page_content);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View cell = grid.getLayoutManager().findViewByPosition(i);
            if (grid.getContext().getString(name).contentEquals(((TextView) cell.findViewById(R.id.setting_name)).getText())) {
                return cell;
            }
        }
        throw new AssertionError("no item " + name);
    }

    static void tap(KeyboardHost host, View view) {
        // performClick returns true only when a click listener handled the click, so a dead cell
        // fails here.
        assertTrue(view.performClick());
        host.layout();
    }

    private View item(int name) {
        return cell(input, name);
    }

    private void tap(int name) {
        tap(host, item(name));
    }

    private int keyRowHeight() {
        // Reads the height set in the first key row's layout params, which is what the height
        // overlay changes.
        return ((ViewGroup) input.findViewById(R.id.engine_keys)).getChildAt(0).getLayoutParams().height;
    }

    @Test
    public void gridShowsTheItemsInTheEnabledThemesPalette() {
        RecyclerView grid = input.findViewById(R.id.setting_page_content);
        // The adapter has one more item than SettingItemProvider lists.
        assertEquals(SettingItemProvider.getAllSettingItem(app).size() + 1, grid.getAdapter().getItemCount());
        // Index 5 is text size, checked on the child views as first laid out.
        assertEquals(app.getString(R.string.melons_setting_item_text_size),
                ((TextView) grid.getChildAt(5).findViewById(R.id.setting_name)).getText().toString());
        assertEquals(app.getColor(R.color.theme_blue_background), ((ColorDrawable) grid.getBackground()).getColor());
        assertEquals(app.getColor(R.color.theme_blue_content),
                ((TextView) item(R.string.melons_setting_item_theme).findViewById(R.id.setting_name)).getCurrentTextColor());
    }

    @Test
    public void togglesFlipTheKeyboardsPreferencesAndIcons() {
        int[] names = {R.string.melons_setting_item_predictive, R.string.melons_setting_item_correct,
                R.string.melons_setting_item_sound, R.string.melons_setting_item_vibrate};
        int[] keys = {R.string.settings_key_next_word_dictionary_type, R.string.settings_key_quick_fix,
                R.string.settings_key_sound_on, R.string.settings_key_vibrate_on_key_press_duration};
        // States before each tap, index-aligned with names and keys: predictive, correct and
        // vibrate start on, and sound starts off.
        boolean[] before = {true, true, false, true};
        for (int i = 0; i < names.length; i++) {
            View icon = item(names[i]).findViewById(R.id.setting_icon);
            // An on item's icon has alpha 1 and an off item's has 0.4. For sound, the icon goes
            // from 0.4 to 1 and its preference to true after the tap.
            assertEquals(before[i] ? 1f : 0.4f, icon.getAlpha(), 0.01f);
            tap(names[i]);
            assertEquals(!before[i], prefs.getBoolean(app.getString(keys[i]), before[i]));
            assertEquals(before[i] ? 0.4f : 1f, icon.getAlpha(), 0.01f);
        }
        // LatinIME's own Settings readers agree: sound is now on and vibration off.
        assertTrue(Settings.readSoundEnabled(prefs, app.getResources()));
        assertFalse(Settings.readVibrationEnabled(prefs, app.getResources()));
    }

    /** On a smaller keyboard the grid scrolls: a holder that showed an item off shows another. */
    @Test
    public void cellsBoundInAHolderThatShowedAnItemOffAreNotDimmed() {
        // The scale is set before building a second keyboard, so this test's grid is smaller and
        // has to scroll.
        SharedPrefsUtil.setKeyboardHeightScale(app, 0.75f);
        host = startKeyboard("lorvidor_theme_blue");
        input = host.input;
        // Turning correct off leaves one dimmed icon. Scrolling 400 px down and back rebinds
        // holders, and the height item must still be at full alpha.
        tap(R.string.melons_setting_item_correct);
        RecyclerView grid = input.findViewById(R.id.setting_page_content);
        for (int dy : new int[]{400, -400}) {
            grid.scrollBy(0, dy);
            host.layout();
        }
        assertEquals(1f, item(R.string.melons_setting_item_height).findViewById(R.id.setting_icon).getAlpha(), 0.01f);
    }

    /** Opens the height overlay from the grid: the grid closes (-14), the overlay alone shows (-18). */
    private ResizeView openHeightOverlay() {
        tap(R.string.melons_setting_item_height);
        ViewGroup container = input.findViewById(R.id.engine_setting_container);
        assertEquals(1, container.getChildCount());
        return (ResizeView) container.getChildAt(0);
    }

    /** Drags the bar by dy (negative is up, which makes the keyboard taller). */
    private static void drag(View bar, int dy) {
        long t = SystemClock.uptimeMillis();
        // All three events share time t: down at y 500, a move to 500 + dy, then up there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
    }

    @Test
    public void heightOverlayResizesTheKeysAndKeepsTheHeight() {
        int start = host.ime.getKeyboardHeight();
        ResizeView overlay = openHeightOverlay();
        drag(overlay.getChildAt(0), -100);
        // Trace: dragging up 100 px gives a keyboard of start + 100, and a row gets a quarter of
        // it. For start 800, that is 900 / 4 = 225.
        assertEquals((start + 100) / 4, keyRowHeight());
        // Child 1 ends the overlay, which detaches it from the window.
        overlay.getChildAt(1).performClick();
        host.layout();
        assertFalse(overlay.isAttachedToWindow());
        // A tolerance of 4 px allows for rounding.
        assertEquals(start + 100, host.ime.getKeyboardHeight(), 4);
        // Rebuilding the input view keeps the new height.
        host.ime.setInputView(host.ime.onCreateInputView());
        assertEquals(start + 100, host.ime.getKeyboardHeight(), 4);
    }

    @Test
    public void textSizeDialogStoresTheFactorForTheTheme() {
        tap(R.string.melons_setting_item_text_size);
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.size_size_seek_bar);
        // The seek bar starts at 20 for factor 1. Moving it to 40 stores 1.2 under the blue theme
        // only, and the dark theme keeps 1.
        assertEquals(20, bar.getProgress());
        bar.setProgress(40);
        assertEquals(1.2f, SharedPrefsUtil.getKeyboardTextSize(app, "lorvidor_theme_blue", 1f), 0.001f);
        assertEquals(1f, SharedPrefsUtil.getKeyboardTextSize(app, "lorvidor_theme_dark", 1f), 0.001f);
        TextView key = (TextView) ((ViewGroup) ((ViewGroup) input.findViewById(R.id.engine_keys)).getChildAt(0)).getChildAt(0);
        // The first key of the first row now has the base key text size times 1.2, within half a
        // pixel.
        assertEquals(app.getResources().getDimension(R.dimen.engine_key_text_size) * 1.2f, key.getTextSize(), 0.5f);
    }

    @Test
    public void voiceKeyReachesTheKeyboard() {
        tap(R.string.melons_setting_item_voice);
        // Voice input is unavailable here, so the voice key shows the engine_voice_unavailable
        // toast.
        assertEquals(app.getString(R.string.engine_voice_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageSettingsAndFeedbackOpenTheirScreens() {
        tap(R.string.melons_setting_item_language);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageManageActivity.class.getName(), next.getComponent().getClassName());
        tap(R.string.melons_setting_item_setting);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingTweaksActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen is started with SETTING_PAGE set to 7.
        assertEquals(7, next.getIntExtra("SETTING_PAGE", 0));
        tap(R.string.melons_setting_item_feedback);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, next.getAction());
        // Feedback sends an ACTION_SENDTO intent whose data is "mailto:" followed by the
        // sticker_email_address string.
        assertEquals("mailto:" + app.getString(R.string.sticker_email_address), next.getDataString());
    }
}
