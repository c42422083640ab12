/*
 * Drives KeyboardMainActivity, its StoreFragment pages, ThemeFragment and AddOnsManagerActivity
 * under Robolectric against StubServer, which is started once for the class and stopped or swapped
 * out inside tests that need it down. Before each test, setUp registers this app as the enabled
 * and default input method and installs the ocean theme app. The helpers idleUntil, startMain,
 * bound and recreated advance the main looper, because replies from network threads only arrive as
 * posts to it. Theme choices are checked through KiwiApplication's theme factory, and the
 * key-sound choice through SharedPrefsUtil and the default preferences.
 */
package com.lorvidor.android.keyboard.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactoryTest;
import com.lorvidor.android.keyboard.quicktext.KeyboardHost;
import com.lorvidor.android.keyboard.ui.AddOnsManagerActivity;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Themes and the store's pages from the running app against the stand-in server (J3, J4, J6, J7
 * themes tab). The stand-in theme app (KeyboardThemeFactoryTest.installThemeApp) is the ocean
 * theme of the server's list.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** The keyboard set up as the system would after the guide: enabled and chosen. */
    public static void keyboardChosen() throws Exception {
        // Finds this app's own input method service by querying services for
        // InputMethod.SERVICE_INTERFACE limited to the app's package, and takes the first match;
        // get(0) throws if the manifest declares none.
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo service = app.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
        InputMethodInfo imi = new InputMethodInfo(app, service);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // The same single InputMethodInfo is both the installed list and the enabled list, and its
        // id becomes the secure default input method, so the app sees itself as enabled and
        // chosen.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(imi));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(imi));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, imi.getId());
    }

    /** Runs the main looper (and the network threads' posts) until cond holds or 15 s pass. */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        // At most 300 rounds of 50 ms each, about 15 s in all; each round advances the looper
        // clock by 50 ms and also sleeps 50 ms of real time so that HTTP threads can finish and
        // post their results.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checks the condition once more after the loop, so a timeout fails with "timed out"
        // instead of returning quietly.
        assertTrue("timed out", cond.getAsBoolean());
    }

    public static KeyboardMainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start and resume; the extra idle then runs
        // the fragment and view work posted during those steps.
        KeyboardMainActivity main = Robolectric.buildActivity(KeyboardMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Before
    public void setUp() throws Exception {
        keyboardChosen();
        KeyboardThemeFactoryTest.installThemeApp();
    }

    /**
     * Advances 100 ms of looper time, enough for posted layout and click work but not for the
     * network waits that idleUntil covers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static View bound(RecyclerView list, int position) {
        // A RecyclerView only binds rows near the visible area, so it scrolls to the position and
        // idles before asking for the holder; the holder lookup is null, and this throws, if the
        // row is still not bound.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static TextView previewButton() {
        // Reads the Download/Apply button of the most recently shown dialog, which is the theme
        // preview sheet in these tests.
        return ShadowDialog.getLatestDialog().findViewById(R.id.download_for_free);
    }

    /** J4: banners, newest, ad and the feature grid paged by 50, cached; preview, download, apply. */
    @Test
    public void themeStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyboardMainActivity main = startMain(new Intent(app, KeyboardMainActivity.class).putExtra(KeyboardMainActivity.SOURCE, KeyboardMainActivity.SOURCE_THEME));
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_store);
        assertTrue(store.isVisible());
        // Page 0 of the store's pager adapter is the themes page, and its RecyclerView only fills
        // once the theme list request has been answered.
        RecyclerView list = store.mAdapter.getItem(0).getView().findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() > 1);
        // 50 of the server's 60 themes: three carry tag 42 and are skipped, two fill the newest row;
        // then banner, header, newest row, ad (not subscribed), header, 45 cards and the load-more footer.
        RecyclerView.Adapter<?> rows = list.getAdapter();
        // The 51 rows add up as 1 banner + 1 header + 1 newest row + 1 ad + 1 header + 45 cards +
        // 1 footer.
        assertEquals(51, rows.getItemCount());
        // Expected view types for rows 0 to 5; the loop also checks that every type except 4, the
        // theme card, takes span 2 while cards take span 1.
        int[] types = {1, 2, 3, 5, 2, 4};
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], rows.getItemViewType(i));
            assertEquals(types[i] == 4 ? 1 : 2, spans.getSpanSize(i));
        }
        // Badges: the newest row's two are new; in the grid only the dynamic theme (tag 44) has one.
        RecyclerView newest = bound(list, 2).findViewById(R.id.recycler_newest);
        assertEquals(2, newest.getAdapter().getItemCount());
        // Position 1 of the newest row is the second newest theme, and its dynamic badge must
        // show; grid row 5 is a card with no badge and row 6 the dynamic one.
        assertEquals(View.VISIBLE, newest.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dynamic_sign).getVisibility());
        assertEquals(View.GONE, bound(list, 5).findViewById(R.id.dynamic_sign).getVisibility());
        assertEquals(View.VISIBLE, bound(list, 6).findViewById(R.id.dynamic_sign).getVisibility());
        // The first page is written to the cache file under this key; "Pattern 40" being on that
        // page and "Pattern 41" missing marks where the first 50 end.
        String cache = CacheFileUtil.readJson(app, "main_theme_list_cache_file_name", false);
        assertTrue(cache.contains("Pattern 40 Keyboard") && !cache.contains("Pattern 41 Keyboard"));

        // The server answers the first load-more with an error: the footer stops, and the next one asks again.
        View footer = bound(list, 50);
        StubServer.stop();
        // With StubServer stopped, a server on loopback port 80 answers every path with status 503
        // and no body (length -1).
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        down.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        down.start();
        try {
            // Calling the idle-scroll callback directly starts load-more, since no real scrolling
            // happens here; the footer shows at once and turns INVISIBLE when the error arrives.
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            assertEquals(View.VISIBLE, footer.getVisibility());
            idleUntil(() -> footer.getVisibility() == View.INVISIBLE);
        } finally {
            // The finally block restarts StubServer even if the wait times out, so the later steps
            // and tests still have it.
            down.stop(0);
            StubServer.start();
        }
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // 60 = 51 rows, less the footer, plus 10 new cards; a page shorter than 50 means no footer
        // is added again.
        idleUntil(() -> rows.getItemCount() == 60);   // 10 more cards, and no footer after a short page

        // A card not installed: the preview sheet offers Download, which opens its store page.
        bound(list, 5).findViewById(R.id.keyboard_main_item_image).performClick();
        idle();
        assertEquals(app.getString(R.string.keyboard_theme_detail_button_download), previewButton().getText().toString());
        previewButton().performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        // The download intent is a market link whose id starts with the theme package prefix.
        assertTrue(download.getData().toString().startsWith("market://details?id=com.lorvidor.keyboard.theme."));

        // The installed theme is a banner (forest, sunset, then the installed ocean): Apply.
        ViewGroup slides = bound(list, 0).findViewById(R.id.auto_slides);
        // Clicks each banner slide in turn until the latest preview reads "Apply"; the null check
        // covers the first round, before any dialog exists, when String.valueOf gives "null".
        for (int i = 0; i < slides.getChildCount() && !"Apply".equals(String.valueOf(ShadowDialog.getLatestDialog() == null ? null : previewButton().getText())); i++) {
            slides.getChildAt(i).performClick();
            idle();
        }
        previewButton().performClick();
        // Apply relaunches KeyboardMainActivity carrying the theme id and the flag that asks for
        // the keyboard to be shown.
        Intent apply = shadowOf(main).getNextStartedActivity();
        assertEquals(KeyboardMainActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("ocean_theme", apply.getStringExtra(KeyboardMainActivity.THEME_ID));
        assertTrue(apply.getBooleanExtra(KeyboardMainActivity.SHOW_KEYBOARD, false));

        // Next start: the cached page shows even with the server down.
        StubServer.stop();
        try {
            // With StubServer stopped, the second activity can only fill its list from the cache
            // file written above, so again 51 rows.
            KeyboardMainActivity again = startMain(new Intent(app, KeyboardMainActivity.class).putExtra(KeyboardMainActivity.SOURCE, KeyboardMainActivity.SOURCE_THEME));
            StoreFragment store2 = (StoreFragment) again.getSupportFragmentManager().findFragmentById(R.id.fragment_store);
            assertEquals(51, ((RecyclerView) store2.mAdapter.getItem(0).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        } finally {
            // Restarted in finally so the class's later tests find StubServer running.
            StubServer.start();
        }
    }

    /** Adds page over the main screen (store tab shown), builds the screen again as on rotation, returns the page restored. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T recreated(T page) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<KeyboardMainActivity> controller = Robolectric.buildActivity(KeyboardMainActivity.class,
                new Intent(app, KeyboardMainActivity.class).putExtra(KeyboardMainActivity.SOURCE, KeyboardMainActivity.SOURCE_THEME)).setup();
        // The page is added with the tag "page" over the content view; commitNow makes it exist
        // before recreate saves the state.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "page").commitNow();
        idle();
        // recreate() destroys the activity and builds a new one from saved state, so the fragment
        // passed in is not the one returned; the lookup by tag finds the restored instance, and
        // the cast to T is unchecked.
        controller.recreate();
        idle();
        return (T) controller.get().getSupportFragmentManager().findFragmentByTag("page");
    }

    public static <T extends Fragment> T child(Fragment host, Class<T> type) {
        // Returns the first child fragment of the given type; findFirst().get() throws
        // NoSuchElementException if the host holds none.
        return type.cast(host.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** J4, J7: the store's pages and the theme host's local page stay the ones shown when the view or the screen is built again. */
    @Test
    public void pagesKeptAcrossRecreation() throws Exception {
        ThemeFragment themes = recreated(new ThemeFragment());
        StoreFragment store = (StoreFragment) themes.getFragmentManager().findFragmentById(R.id.fragment_store);
        // assertSame shows that the pager adapter hands back the fragment the child manager
        // restored, not a fresh copy that would show nothing.
        assertSame(child(store, ThemeStoreFragment.class), store.mAdapter.getItem(0));
        KiwiApplication.getKeyboardThemeFactory(RuntimeEnvironment.getApplication()).setAddOnEnabled("ocean_theme", true);
        // Enables the ocean theme and refreshes the local list, whose row 1 must then carry the
        // enabled mark.
        themes.refreshLocalTheme();
        RecyclerView local = child(themes, LocalThemeFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, bound(local, 1).findViewById(R.id.enabled_image).getVisibility());

        // A store page's view built again while the fragment stays: five tabs still.
        StoreFragment again = StoreFragment.newInstance(0);
        FragmentManager fm = themes.getFragmentManager();
        // Detach then attach destroys and rebuilds only the fragment's view; the adapter must
        // still report its five tabs and reuse the existing themes child.
        fm.beginTransaction().add(android.R.id.content, again).commitNow();
        fm.beginTransaction().detach(again).commitNow();
        fm.beginTransaction().attach(again).commitNow();
        idle();
        assertEquals(5, again.mAdapter.getCount());
        assertSame(child(again, ThemeStoreFragment.class), again.mAdapter.getItem(0));
    }

    private static String soundPackage() {
        // The current key-sound package, with null when none is stored.
        return SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(RuntimeEnvironment.getApplication(), null);
    }

    private static boolean soundOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Whether key sounds are on, with false when the preference was never written.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.settings_key_sound_on), false);
    }

    /** J3: a theme handed in enables it; its sound becomes the key sound only if it ships one. */
    @Test
    public void themeHandedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The argument false is passed to the KeyboardHost constructor; the keys view is captured
        // now so a later rebuild can be detected by identity.
        KeyboardHost host = new KeyboardHost(false);
        View keys = host.input.findViewById(R.id.engine_keys);
        Intent intent = new Intent(app, KeyboardMainActivity.class).putExtra(KeyboardMainActivity.THEME_ID, "ocean_theme")
                .putExtra(KeyboardMainActivity.SHOW_KEYBOARD, true);
        // THEME_ID with SHOW_KEYBOARD makes the activity enable the theme, copy its sound and turn
        // sound on while it is being created, before any idling.
        ActivityController<KeyboardMainActivity> controller = Robolectric.buildActivity(KeyboardMainActivity.class, intent).setup();
        KeyboardMainActivity main = controller.get();
        assertEquals("ocean_theme", KiwiApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId());
        assertEquals(KeyboardThemeFactoryTest.THEME_PKG, soundPackage());
        assertTrue(soundOn());
        // A theme handed in selects the store item in the bottom navigation.
        assertEquals(R.id.store, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        // Advances 1.1 s of looper time before checking that the input row is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, main.findViewById(R.id.input_text_rel).getVisibility());
        // The running keyboard's next field: built again in the theme.
        host.restart();
        // After restart the engine_keys view is a new instance, so the running keyboard was
        // rebuilt in the new theme.
        assertNotSame(keys, host.input.findViewById(R.id.engine_keys));

        // The built-in dark theme ships no sound of its own, so the sound package goes back to
        // this app's package.
        controller.newIntent(new Intent(app, KeyboardMainActivity.class).putExtra(KeyboardMainActivity.THEME_ID, "lorvidor_theme_dark"));
        assertEquals("lorvidor_theme_dark", KiwiApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId());
        assertEquals(app.getPackageName(), soundPackage());
    }

    /** J3: the keyboard's panels open the store's theme or emoji page through the keyboardMain action. */
    @Test
    public void keyboardMainAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.lorvidor.android.keyboard.ui.keyboardMain").putExtra(KeyboardMainActivity.SOURCE, KeyboardMainActivity.SOURCE_EMOJI);
        // Resolving the action with MATCH_DEFAULT_ONLY proves the manifest routes it to
        // KeyboardMainActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(KeyboardMainActivity.class.getName(), target.activityInfo.name);
        KeyboardMainActivity main = startMain(intent);
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_store);
        assertTrue(store.isVisible());
        // SOURCE_EMOJI selects pager page 1 of the store.
        assertEquals(1, ((ViewPager) store.getView().findViewById(R.id.id_stickynavlayout_viewpager)).getCurrentItem());
    }

    /** J6: the store's Effects, Fonts and Sounds pages store what is picked. */
    @Test
    public void storePages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KiwiApplication.getKeyboardThemeFactory(app).setAddOnEnabled("ocean_theme", true);
        KeyboardMainActivity main = startMain(new Intent(app, KeyboardMainActivity.class).putExtra(KeyboardMainActivity.SOURCE, KeyboardMainActivity.SOURCE_THEME));
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_store);
        // Adapter pages used here: 2 is effects, 3 is fonts and 4 is sounds.
        RecyclerView effects = store.mAdapter.getItem(2).getView().findViewById(R.id.recycler_view);
        RecyclerView sounds = store.mAdapter.getItem(4).getView().findViewById(R.id.recycler_view);
        store.switchPage(4);
        idle();
        // Five built-in sounds, then the enabled theme's own.
        assertEquals(6, sounds.getAdapter().getItemCount());
        // Sound row 2 is Piano, a built-in sound, so the package stays this app's own and sound is
        // turned on.
        bound(sounds, 2).findViewById(R.id.item_linear_layout_view).performClick();
        assertEquals("Piano", SharedPrefsUtil.getKeyboardSoundName(app, null));
        assertEquals(app.getPackageName(), soundPackage());
        assertTrue(soundOn());
        // Row 5, the sixth row, is the enabled theme's own sound, so the package becomes the theme
        // app's.
        bound(sounds, 5).findViewById(R.id.item_linear_layout_view).performClick();
        assertEquals(KeyboardThemeFactoryTest.THEME_PKG, soundPackage());
        assertEquals(View.VISIBLE, main.findViewById(R.id.input_text_rel).getVisibility());

        store.switchPage(2);
        idle();
        // None and the two effects in assets/effects; the one picked plays on a key press.
        assertEquals(3, effects.getAdapter().getItemCount());
        // Row 1 is the first effect; after picking it, a key press in a new KeyboardHost must load
        // a Lottie composition into the key effect view.
        bound(effects, 1).findViewById(R.id.item_linear_layout_view).performClick();
        KeyboardHost host = new KeyboardHost(false);
        host.key('a');
        LottieAnimationView effect = host.input.findViewById(R.id.engine_key_effect);
        KeyboardHost.await("effect", () -> effect.getComposition() != null);
        // Stores another effect id for the ocean theme first, so picking None (row 0) is seen
        // clearing it to the empty string.
        SharedPrefsUtil.setCLickAnimId(app, "other", "ocean_theme");
        bound(effects, 0).findViewById(R.id.item_linear_layout_view).performClick();
        assertEquals("", SharedPrefsUtil.getClickAnimId(app, "ocean_theme"));

        store.switchPage(3);
        idle();
        // The fonts RecyclerView is looked up after switchPage(3) and the idle, not before as
        // effects and sounds are.
        RecyclerView fonts = store.mAdapter.getItem(3).getView().findViewById(R.id.recycler_view);
        // The system font, then assets/fonts.
        assertEquals(3, fonts.getAdapter().getItemCount());
        // Row 2 is the second font from assets/fonts, and its file name is what gets stored.
        bound(fonts, 2).findViewById(R.id.item_linear_layout_view).performClick();
        assertEquals("DejaVuSerif.ttf", SharedPrefsUtil.getKeyboardFontName(app, null));
    }

    /** J7: the add-ons manager's themes tab: downloaded and default groups, the enabled one marked, a tap applies. */
    @Test
    public void localThemes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AddOnsManagerActivity manager = Robolectric.buildActivity(AddOnsManagerActivity.class).setup().get();
        ViewPager pager = manager.findViewById(R.id.viewpager);
        // Pager item 1 is the themes tab; its fragment view is reached through the
        // FragmentPagerAdapter after an idle lets it build.
        pager.setCurrentItem(1);
        idle();
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
        // Rows: 0 the downloaded header, 1 the installed ocean theme, 2 the default header, then 3
        // to 8 the six built-in themes.
        assertEquals(1 + 1 + 1 + 6, list.getAdapter().getItemCount());
        assertEquals("Downloaded themes", ((TextView) bound(list, 0).findViewById(R.id.category_name)).getText().toString());
        assertEquals("Default themes", ((TextView) bound(list, 2).findViewById(R.id.category_name)).getText().toString());
        // Built-in sort order: dark frame, dark, light (the default), ...
        assertEquals(View.VISIBLE, bound(list, 5).findViewById(R.id.enabled_image).getVisibility());
        assertEquals(View.INVISIBLE, bound(list, 1).findViewById(R.id.enabled_image).getVisibility());
        // The installed theme's preview is its own app's keyboard_theme_preview.
        android.graphics.drawable.Drawable preview = ((android.widget.ImageView) bound(list, 1).findViewById(R.id.demo_keyboard_view_image)).getDrawable();
        // The preview drawable is the GradientDrawable from the theme app's
        // keyboard_theme_preview, identified by its colour.
        assertEquals(0xFF8899AA, ((android.graphics.drawable.GradientDrawable) preview).getColor().getDefaultColor());

        // Tapping a row applies it at once; the list then marks row 1 and the theme's sound
        // becomes the key sound.
        bound(list, 1).performClick();
        idle();
        assertEquals("ocean_theme", KiwiApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId());
        assertEquals(View.VISIBLE, bound(list, 1).findViewById(R.id.enabled_image).getVisibility());
        assertEquals(KeyboardThemeFactoryTest.THEME_PKG, soundPackage());
        assertTrue(soundOn());
        // Row 4 is the built-in dark theme; applying it puts the sound package back to this app's.
        bound(list, 4).performClick();
        assertEquals("lorvidor_theme_dark", KiwiApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId());
        assertEquals(app.getPackageName(), soundPackage());
    }
}
