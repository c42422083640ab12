/*
 * Drives the keyboard's emoji-pack screens under Robolectric against StubServer, which runs once
 * for the whole class. Results are checked through the quick-text factory's enabled add-on
 * package. Before each test the keyboard is set as chosen and an emoji pack app is installed, so
 * that pack counts as installed both in the store and in the local lists. The helpers for starting
 * screens, waiting and reading bound rows come from ThemeStoreFragmentTest.
 */
package com.lorvidor.android.keyboard.ui.emoji;

import static com.lorvidor.android.keyboard.ui.theme.ThemeStoreFragmentTest.bound;
import static com.lorvidor.android.keyboard.ui.theme.ThemeStoreFragmentTest.idleUntil;
import static com.lorvidor.android.keyboard.ui.theme.ThemeStoreFragmentTest.previewButton;
import static com.lorvidor.android.keyboard.ui.theme.ThemeStoreFragmentTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactoryTest;
import com.lorvidor.android.keyboard.ui.AddOnsManagerActivity;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.android.keyboard.ui.theme.ThemeStoreFragmentTest;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Emoji packs from the running app against the stand-in server (J3 package_emoji, J5, J7 emoji tab).
 * The stand-in pack app (KeyboardThemeFactoryTest.installEmojiApp) is the round pack of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiStoreFragmentTest {
    /**
     * Package of the pack app installed in setUp. The store's first row and the local lists'
     * second row both resolve to it in the checks below.
     */
    private static final String EMOJI_PKG = KeyboardThemeFactoryTest.EMOJI_PKG;

    /**
     * One server serves every test in the class. The store page fetches its list from it, and
     * stopServer shuts it down after the last test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Runs before each test, so every test starts with this keyboard chosen and the pack app
     * installed.
     */
    @Before
    public void setUp() throws Exception {
        ThemeStoreFragmentTest.keyboardChosen();
        KeyboardThemeFactoryTest.installEmojiApp();
    }

    /**
     * Emoji packs are tracked by the quick-text key factory, so its enabled add-on package tells
     * which pack is applied.
     */
    private static String enabledPack() {
        return KiwiApplication.getQuickTextKeyFactory(RuntimeEnvironment.getApplication()).getEnabledAddOnPkg();
    }

    /** J5: the emoji packs from the server, cached; preview, apply an installed pack, download another. */
    @Test
    public void emojiStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SOURCE_EMOJI opens the main screen on the store. Page 1 of the store's adapter holds the
        // emoji list read below.
        KeyboardMainActivity main = startMain(new Intent(app, KeyboardMainActivity.class).putExtra(KeyboardMainActivity.SOURCE, KeyboardMainActivity.SOURCE_EMOJI));
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_store);
        RecyclerView list = store.mAdapter.getItem(1).getView().findViewById(R.id.recycler_view);
        // The list fills asynchronously from the server response, so the looper is run until rows
        // arrive before they are counted.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        // The server response is also written to the cache file under this key, and it names the
        // installed pack.
        assertTrue(CacheFileUtil.readJson(app, "main_emoji_list_cache_file_name", true).contains(EMOJI_PKG));
        ImageView newSign = bound(list, 0).findViewById(R.id.dynamic_sign);   // is_new 2
        // A shown sign must also have a drawable set. The second row's sign is hidden, so the
        // marker is decided per item.
        assertTrue(newSign.getVisibility() == View.VISIBLE && newSign.getDrawable() != null);
        assertEquals(View.GONE, bound(list, 1).findViewById(R.id.dynamic_sign).getVisibility());

        // Previewing the installed pack labels the button apply. Clicking it enables the pack and
        // shows the apply toast.
        bound(list, 0).findViewById(R.id.keyboard_main_item_image).performClick();
        assertEquals(app.getString(R.string.keyboard_theme_detail_button_apply), previewButton().getText().toString());
        previewButton().performClick();
        assertEquals(EMOJI_PKG, enabledPack());
        assertEquals(app.getString(R.string.apply_notification), ShadowToast.getTextOfLatestToast());

        // The second row's preview offers download instead, and its click starts a market intent.
        bound(list, 1).findViewById(R.id.keyboard_main_item_image).performClick();
        assertEquals(app.getString(R.string.keyboard_theme_detail_button_download), previewButton().getText().toString());
        previewButton().performClick();
        // Only the part before the first "&" is compared, so extra query parameters on the market
        // URI do not affect the check.
        assertEquals("market://details?id=com.lorvidor.keyboard.emoji.blob", shadowOf(main).getNextStartedActivity().getData().toString().split("&")[0]);
    }

    /** J3: an emoji pack handed to the main screen is applied and the store's emoji page shown. */
    @Test
    public void emojiPackHandedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The "package_emoji" extra both enables the named pack and routes the main screen to the
        // store.
        KeyboardMainActivity main = startMain(new Intent(app, KeyboardMainActivity.class).putExtra("package_emoji", EMOJI_PKG));
        assertEquals(EMOJI_PKG, enabledPack());
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_store);
        assertTrue(store.isVisible());
        // Page 1 of the store's pager is the emoji page, the same index whose list emojiStore
        // reads.
        assertEquals(1, ((ViewPager) store.getView().findViewById(R.id.id_stickynavlayout_viewpager)).getCurrentItem());
    }

    /** The emoji host's local page restored with the screen is the one a refresh reaches. */
    @Test
    public void localPageRefreshedAfterRecreation() throws Exception {
        // The host fragment is recreated first, so refreshLocalEmoji must reach the
        // LocalEmojiFragment child that exists after restoration.
        EmojiFragment emojis = ThemeStoreFragmentTest.recreated(new EmojiFragment());
        // The pack is set on the factory directly, so the local list is stale until
        // refreshLocalEmoji runs.
        KiwiApplication.getQuickTextKeyFactory(RuntimeEnvironment.getApplication()).setEmojiTheme(EMOJI_PKG);
        emojis.refreshLocalEmoji();
        RecyclerView list = ThemeStoreFragmentTest.child(emojis, LocalEmojiFragment.class).getView().findViewById(R.id.recycler_view);
        // Row 1 is the installed pack, as localEmojiPacks shows. Its visible checkbox proves the
        // refresh reached the page that child lookup returns.
        assertEquals(View.VISIBLE, bound(list, 1).findViewById(R.id.item_emoji_checkbox).getVisibility());
    }

    /** J7: the add-ons manager's emoji tab: built-in and installed packs, the enabled one marked, a tap applies. */
    @Test
    public void localEmojiPacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through to resumed. The emoji tab is pager page 2.
        AddOnsManagerActivity manager = Robolectric.buildActivity(AddOnsManagerActivity.class).setup().get();
        ViewPager pager = manager.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        // Switching pages posts fragment work to the main looper, so the looper is idled before
        // the page's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // There are two rows: the built-in pack first, checked while it is enabled, then the
        // installed pack, unchecked.
        assertEquals(View.VISIBLE, bound(list, 0).findViewById(R.id.item_emoji_checkbox).getVisibility());
        assertEquals(View.GONE, bound(list, 1).findViewById(R.id.item_emoji_checkbox).getVisibility());

        // Tapping the installed pack's preview applies it, and the check mark moves from row 0 to
        // row 1, so only one row is marked at a time.
        bound(list, 1).findViewById(R.id.item_emoji_preview).performClick();
        assertEquals(EMOJI_PKG, enabledPack());
        assertEquals(View.VISIBLE, bound(list, 1).findViewById(R.id.item_emoji_checkbox).getVisibility());
        assertEquals(View.GONE, bound(list, 0).findViewById(R.id.item_emoji_checkbox).getVisibility());
    }
}
