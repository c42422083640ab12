/*
 * Robolectric tests for the keyboard's settings pages: themes, emoji packs, cool fonts, clipboard
 * history and the text selector wheel. Each test starts a keyboard with the dark theme, taps a
 * cell of the settings grid and checks the page that opens. It uses the tap and cell helpers
 * shared from SettingPageViewContainerTest. Pages are reached through open(), then pageList() and
 * at(), which wait for the list to fill, scroll to a row and lay it out before it is read. Every
 * test leaves its KeyboardHost in host, and close() shuts it after each test. The theme, emoji and
 * selector tests run in native graphics mode so that drawing produces real pixels.
 */
package com.lorvidor.android.keyboard.setting;

import static com.lorvidor.android.keyboard.setting.SettingPageViewContainerTest.cell;
import static com.lorvidor.android.keyboard.setting.SettingPageViewContainerTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactoryTest;
import com.lorvidor.android.keyboard.quicktext.KeyboardHost;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.utils.CoolFontDataUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.renrafen.sticker.lib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The settings panel's pages (K5): themes, emoji packs, cool fonts, clipboard history, text selector. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    /**
     * The Robolectric application, which gives the preferences, strings and the shadow that
     * records started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private KeyboardHost host;

    @After
    public void close() {
        // Releases the keyboard host that the test started.
        host.close();
    }

    /** Opens the page of the grid item name; returns its list. */
    private RecyclerView open(int name) {
        // Starts a fresh keyboard with the dark theme and taps the grid cell whose label is the
        // string resource name.
        host = SettingPageViewContainerTest.startKeyboard("lorvidor_theme_dark");
        tap(host, cell(host.input, name));
        return pageList();
    }

    /** The open page's list, once filled. */
    private RecyclerView pageList() {
        // page() is the container's newest child, so after going back and reopening, this finds
        // the newly opened page's list.
        RecyclerView list = page().findViewById(R.id.setting_page_content);
        // Waits until the list has laid out at least one row. A page with no rows never meets this
        // condition.
        KeyboardHost.await("page list", () -> list.getChildCount() > 0);
        return list;
    }

    /** The open page: the settings container's last child. */
    private View page() {
        ViewGroup container = host.input.findViewById(R.id.engine_setting_container);
        // getChildAt returns null when the container is empty, because the index is then -1.
        return container.getChildAt(container.getChildCount() - 1);
    }

    private View at(RecyclerView list, int position) {
        // Scrolling binds a holder for the position, and host.layout() runs the layout pass.
        // Without that pass, findViewHolderForAdapterPosition can return null and the next call
        // throws.
        list.scrollToPosition(position);
        host.layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the tile and checks that the next started activity resolves to KeyboardMainActivity
     * with SOURCE equal to source. A missing extra reads as 0. The theme page passes 3 and the
     * emoji page passes 1.
     */
    private void assertOpensMainScreen(View more, int source) {
        tap(host, more);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(source, next.getIntExtra(KeyboardMainActivity.SOURCE, 0));
        assertEquals(KeyboardMainActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    /** Whether the cell's background draws a border: the middle of its top edge is not clear. */
    private static boolean bordered(View cell) {
        // Draws only the background drawable into a 40 by 40 ARGB bitmap. Pixel (20, 0) is the
        // middle of the top row, and a value of 0 is fully transparent, meaning no border.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cell.getBackground().setBounds(0, 0, 40, 40);
        cell.getBackground().draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 0) != 0;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeTapEnablesItAndReloadsTheKeyboard() throws Exception {
        // 1 + 7 is the leading tile at position 0 plus seven themes. Position 1 is the theme
        // enabled at start, and position 7 is the installed theme, as the package check after the
        // tap confirms.
        KeyboardThemeFactoryTest.installThemeApp();
        RecyclerView list = open(R.string.melons_setting_item_theme);
        assertEquals(1 + 7, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, at(list, 1).findViewById(R.id.enabled_image).getVisibility());
        // Only the enabled theme is bordered.
        assertTrue(bordered(at(list, 1).findViewById(R.id.item_rel)));
        assertFalse(bordered(at(list, 2).findViewById(R.id.item_rel)));
        // Keeps the keys view from before the tap, so the test can show it was detached and
        // replaced when the keyboard reloaded.
        View keys = host.input.findViewById(R.id.engine_keys);
        tap(host, at(list, 7).findViewById(R.id.demo_keyboard_view_image));
        assertEquals(KeyboardThemeFactoryTest.THEME_PKG, KiwiApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getPackageName());
        assertFalse(keys.isAttachedToWindow());
        assertNotSame(keys, host.input.findViewById(R.id.engine_keys));
        // The theme brings its own key sound.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.settings_key_sound_on), false));
        assertEquals(KeyboardThemeFactoryTest.THEME_PKG, SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(app, null));
        // Typing a key should play the theme's sound. The SoundPool is read by reflection from the
        // feedback manager's mSoundPool field.
        host.key('a');
        SoundPool sounds = ReflectionHelpers.getField(AudioAndHapticFeedbackManager.getInstance(), "mSoundPool");
        // createPackageContext resolves the raw resource id inside the installed theme's package,
        // not this app's package.
        assertTrue(shadowOf(sounds).wasResourcePlayed(app.createPackageContext(KeyboardThemeFactoryTest.THEME_PKG, 0)
                .getResources().getIdentifier("keyboard_theme_sound", "raw", KeyboardThemeFactoryTest.THEME_PKG)));
    }

    /** A theme without a sound of its own leaves the key sound off and points it at this app. */
    @Test
    public void themeMoreTileOpensTheThemeStoreAndBuiltInThemeKeepsSoundOff() {
        RecyclerView list = open(R.string.melons_setting_item_theme);
        // Position 2 is a built-in theme. Enabling it turns the key sound off and sets the sound
        // package to this app's own package.
        tap(host, at(list, 2).findViewById(R.id.demo_keyboard_view_image));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.settings_key_sound_on), false));
        assertEquals(app.getPackageName(), SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(app, null));
        // After the reload, the settings-panel key brings the grid back. The page is then reopened
        // on the same host, so pageList() is used rather than open().
        host.key(LatinIME.CODE_SETTINGS_PANEL);
        tap(host, cell(host.input, R.string.melons_setting_item_theme));
        assertOpensMainScreen(at(pageList(), 0).findViewById(R.id.add_image), 3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emojiPackTapSwitchesThePack() throws Exception {
        // Position 0 is the add tile, position 1 is the pack enabled at start, and position 2 is
        // the installed pack. The tap moves the checkbox from position 1 to position 2.
        KeyboardThemeFactoryTest.installEmojiApp();
        RecyclerView list = open(R.string.melons_setting_item_emoji);
        assertEquals(View.VISIBLE, at(list, 1).findViewById(R.id.item_emoji_checkbox).getVisibility());
        assertTrue(bordered(at(list, 1).findViewById(R.id.item_emoji_preview)));
        assertFalse(bordered(at(list, 2).findViewById(R.id.item_emoji_preview)));
        tap(host, at(list, 2).findViewById(R.id.item_emoji_preview));
        assertEquals(KeyboardThemeFactoryTest.EMOJI_PKG, KiwiApplication.getQuickTextKeyFactory(app).getEnabledAddOnPkg());
        assertEquals(View.VISIBLE, at(list, 2).findViewById(R.id.item_emoji_checkbox).getVisibility());
        assertEquals(View.GONE, at(list, 1).findViewById(R.id.item_emoji_checkbox).getVisibility());
        assertOpensMainScreen(at(list, 0).findViewById(R.id.add_image), 1);
    }

    private int checkIcon(View fontCell) {
        // Robolectric's shadow reports the drawable resource the icon was created from. This is
        // how the selected and unselected marks are told apart.
        return shadowOf(((ImageView) fontCell.findViewById(R.id.item_checkbox)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void coolFontChoiceIsStoredAndMarked() {
        RecyclerView list = open(R.string.melons_setting_item_cool_font);
        // Position 0 holds the mark at start. Tapping position 3 stores the name "cool_font_3" and
        // moves the mark there.
        assertEquals(R.drawable.ic_setting_item_selected, checkIcon(at(list, 0)));
        tap(host, at(list, 3));
        assertEquals("cool_font_3", SharedPrefsUtil.getKeyboardCoolFontName(app, null));
        assertEquals(R.drawable.ic_setting_item_selected, checkIcon(at(list, 3)));
        assertEquals(R.drawable.ic_setting_item_unselected, checkIcon(at(list, 0)));
        host.key(LatinIME.CODE_SETTINGS_PANEL);
        // This "hi " goes through cool_font_3. The second "hi", typed after the name is set
        // directly to cool_font_7, is expected unchanged.
        host.type("hi ");
        // A font whose table is empty: letters as typed.
        SharedPrefsUtil.setKeyboardCoolFontName(app, "cool_font_7");
        // Calls the converter once with empty input after the preference is changed directly.
        // Empty text comes back empty.
        assertEquals("", CoolFontDataUtil.replaceInputText(app, "").toString());
        host.type("hi");
        assertEquals("\u24d7\u24d8 hi", host.field.getText().toString());
    }

    @Test
    public void clipboardHistoryPastesSharesAndDeletes() {
        // Starts the host directly, because the copies must happen while the keyboard runs and
        // before the clipboard page is opened.
        host = SettingPageViewContainerTest.startKeyboard("lorvidor_theme_dark");
        // Copied in the field while the keyboard runs: first, an equal older entry moved up.
        for (String text : new String[]{"copied", "first", "copied"}) {
            host.field.setText(text);
            host.field.selectAll();
            // Copies through the field's context menu, which puts the text on the system
            // clipboard.
            host.field.onTextContextMenuItem(android.R.id.copy);
        }
        host.field.setText("");
        tap(host, cell(host.input, R.string.melons_setting_item_clipboard));
        RecyclerView list = pageList();
        // Three copies give two entries, newest first. The two tip strings are appended behind
        // them, tips2 before tips1, when the page is first shown.
        assertEquals(Arrays.asList("copied", "first", app.getString(R.string.item_clipboard_tips2), app.getString(R.string.item_clipboard_tips1)),
                SharedPrefsUtil.getPrefClipboard(app));
        // Tapping the group row expands its child row, which holds the paste, share and delete
        // buttons.
        tap(host, at(list, 0).findViewById(R.id.item_clipboard_group_parent));
        assertEquals(View.VISIBLE, at(list, 0).findViewById(R.id.item_clipboard_child).getVisibility());
        tap(host, at(list, 0).findViewById(R.id.item_paste));
        assertEquals("copied", host.field.getText().toString());
        tap(host, at(list, 0).findViewById(R.id.item_share));
        // The text is read from the EXTRA_INTENT of the started intent, the way
        // Intent.createChooser wraps the share intent.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("copied", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(host, at(list, 0).findViewById(R.id.item_delete));
        // Deleting row 0 takes the four entries to three, both in the preferences and in the
        // adapter.
        assertEquals(3, SharedPrefsUtil.getPrefClipboard(app).size());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** A history kept as plain JSON text, not Base64, is read as it is. */
    @Test
    public void clipboardHistoryKeptAsPlainJson() {
        // Stores the raw JSON text under the history key. The count of 3 is "kept" plus the two
        // tips added on first show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SharedPrefsUtil.PREF_CLIPBOARD, "[\"kept\"]").commit();
        assertEquals(3, open(R.string.melons_setting_item_clipboard).getAdapter().getItemCount());
    }

    /** Back returns to the grid; the tips are added on the first show only. */
    @Test
    public void clipboardTipsOnlyOnFirstShow() {
        open(R.string.melons_setting_item_clipboard);
        // Going back and reopening must not add the tips again. The first show turned the empty
        // history into two tips, and the second show keeps two.
        tap(host, page().findViewById(R.id.setting_page_back));
        tap(host, cell(host.input, R.string.melons_setting_item_clipboard));
        assertEquals(2, pageList().getAdapter().getItemCount());
        assertEquals(2, SharedPrefsUtil.getPrefClipboard(app).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textSelectorEditsTheField() {
        // Starts the host directly, so that focus, text and cursor are set before the selector
        // page opens.
        host = SettingPageViewContainerTest.startKeyboard("lorvidor_theme_dark");
        // On a device the keyboard's window takes no focus: the app's window keeps it.
        host.field.getViewRootImpl().windowFocusChanged(true);
        host.field.setText("hello world");
        // Puts the cursor at the end of "hello world", which is 11 characters long.
        host.field.setSelection(11);
        tap(host, cell(host.input, R.string.melons_setting_item_selector));
        View wheel = host.input.findViewById(R.id.option_selector);
        // The wheel finds its centre and rings when drawn.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        int w = wheel.getWidth();
        View cut = host.input.findViewById(R.id.ll_cut), selectAll = host.input.findViewById(R.id.ll_select_all);
        assertEquals(View.GONE, cut.getVisibility());
        // A touch at a tenth of the width, half-way down, hits the wheel's left part and moves the
        // cursor from 11 to 10.
        touch(wheel, w / 10, w / 2); // left
        assertEquals(10, host.field.getSelectionEnd());
        // The centre turns select mode on. Two more left steps move the cursor from 10 to 8 while
        // the anchor stays at 10, selecting "rl" (indices 8 and 9).
        touch(wheel, w / 2, w / 2); // select
        touch(wheel, w / 10, w / 2);
        touch(wheel, w / 10, w / 2);
        assertEquals("rl", selected());
        // Cut is shown only while text is selected, and select-all is hidden then.
        assertEquals(View.VISIBLE, cut.getVisibility());
        assertEquals(View.GONE, selectAll.getVisibility());
        tap(host, host.input.findViewById(R.id.ll_copy));
        assertEquals("rl", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        tap(host, cut);
        // Cutting "rl" from "hello world" leaves "hello wod".
        assertEquals("hello wod", host.field.getText().toString());
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        touch(wheel, w / 2, w / 2); // select off
        tap(host, selectAll);
        assertEquals("hello wod", selected());
        // Paste replaces the whole selected "hello wod" with the copied "rl". Delete then removes
        // one character, leaving "r".
        tap(host, host.input.findViewById(R.id.ll_paste));
        assertEquals("rl", host.field.getText().toString());
        tap(host, host.input.findViewById(R.id.ll_delete));
        assertEquals("r", host.field.getText().toString());
    }

    private String selected() {
        // Reads the selection through the IME's current InputConnection, as the keyboard sees it.
        // String.valueOf turns a null result into "null".
        return String.valueOf(host.ime.getCurrentInputConnection().getSelectedText(0));
    }

    private void touch(View view, int x, int y) {
        // Down and up at the same point and time make a zero-length tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by 100 ms so that work posted by the wheel runs before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
