/*
 * Drives the keyboard through KeyboardHost, with StubServer running for the whole class, and
 * checks key typing and deleting, how panels open and close, and the quick-text panel's four tabs.
 * Each test builds its own host, and tearDown closes it. openPanel presses -101, selects a top tab
 * and lays out. subPager and grid then walk from the panel into the current page's sub-pager and
 * its recycler view. Several tests close the panel with onCodeInput(-14) and reopen it to check
 * what it kept: used emoji, kaomoji and GIFs, and the last page shown on each tab.
 */
package com.lorvidor.android.keyboard.quicktext;

import static com.lorvidor.android.keyboard.quicktext.KeyboardHost.await;
import static com.lorvidor.android.keyboard.quicktext.KeyboardHost.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.setting.SettingPageViewContainer;
import com.lorvidor.android.keyboard.ui.sticker.GalleryStickerActivity;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** K1 and K2: the keyboard's keys and its quick-text panel, from LatinIME on the app's text field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickTextPagerViewTest {
    /**
     * Built from a code point above the basic plane, so the string is two chars; cell matches
     * whole text, so only a cell holding exactly this string is found.
     */
    private static final String WAVE = new String(Character.toChars(0x1F44B));
    private KeyboardHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @After
    public void tearDown() {
        // Stays null when a test fails before constructing its host.
        if (host != null) {
            host.close();
        }
    }

    /**
     * Tab indexes follow the icon order checked in the palette test: 0 emoji, 1 sticker, 2 GIF, 3
     * kaomoji. The layout pass after selecting lets the selected page's views exist before
     * subPager looks them up.
     */
    private QuickTextPagerView openPanel(int tab) {
        host.key(-101);
        QuickTextPagerView panel = KeyboardHost.find(host.input, QuickTextPagerView.class);
        ((TabLayout) panel.findViewById(R.id.tl_quick_text_dark)).getTabAt(tab).select();
        host.layout();
        return panel;
    }

    /**
     * Two levels: the top pager's current page contains its own sub-pager, whose current page is
     * then searched by grid.
     */
    private static ViewPager subPager(QuickTextPagerView panel) {
        return page((ViewPager) panel.findViewById(R.id.quick_text_keyboards_pager))
                .findViewById(R.id.quick_text_sub_keyboards_pager);
    }

    /**
     * Resolved afresh on each call, so after setCurrentItem and a layout it returns the newly
     * shown page's list.
     */
    private static RecyclerView grid(QuickTextPagerView panel) {
        return page(subPager(panel)).findViewById(R.id.flow_recycler_view);
    }

    /**
     * Returns the first TextView whose text equals the argument exactly. A miss throws
     * AssertionError naming the text, so the test fails at the lookup.
     */
    private static TextView cell(View root, String text) {
        for (View v : KeyboardHost.all(root)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    @Test
    public void keysTypeIntoTheFieldAndDeleteDeletes() {
        // With false the field takes no GIF content, as gifGoesInAsItsUrlWhenTheFieldTakesNoGif
        // shows, so everything goes in as text.
        host = new KeyboardHost(false);
        host.type("hi yo");
        host.key(-5);
        host.key(-5);
        host.key(' ');
        // Trace: "hi yo", two -5 deletes give "hi ", and the space gives "hi  " with two trailing
        // spaces.
        assertEquals("hi  ", host.field.getText().toString());
        host.key(-5);
        host.key(-5);
        // Two more deletes remove both spaces, which shows that -5 deletes one char at a time.
        assertEquals("hi", host.field.getText().toString());
    }

    @Test
    public void eachPanelOpensFromItsKeyAndClosesWithBack() {
        host = new KeyboardHost(false);
        View keys = host.input.findViewById(R.id.engine_keys);
        // -101 opens the quick-text panel in place of the keys.
        host.key(-101);
        QuickTextPagerView quickText = KeyboardHost.find(host.input, QuickTextPagerView.class);
        assertNotNull(quickText);
        // Panels keep the keyboard's height.
        assertEquals(keys.getHeight(), quickText.getHeight());
        // The close button removes the panel. The layout pass runs before find so the removal has
        // taken effect.
        quickText.findViewById(R.id.quick_keys_popup_close).performClick();
        host.layout();
        assertNull(KeyboardHost.find(host.input, QuickTextPagerView.class));
        assertTrue(keys.isShown());

        // -102 opens the sticker panel, and its R.id.keyboard view brings the keys back.
        host.key(-102);
        StickerTextPagerView stickers = KeyboardHost.find(host.input, StickerTextPagerView.class);
        assertEquals(keys.getHeight(), stickers.getHeight());
        stickers.findViewById(R.id.keyboard).performClick();
        host.layout();
        assertNull(KeyboardHost.find(host.input, StickerTextPagerView.class));

        host.key(-103);
        assertNotNull(KeyboardHost.find(host.input, SettingPageViewContainer.class));
        // -103 opened the settings grid; -14 sent straight to the IME's onCodeInput closes it.
        host.ime.onCodeInput(-14, -1, -1, false);
        host.layout();
        assertNull(KeyboardHost.find(host.input, SettingPageViewContainer.class));
        assertTrue(keys.isShown());
    }

    @Test
    public void panelShowsEmojiStickerGifKaomojiTabsInTheEnabledThemesPalette() {
        host = new KeyboardHost(false);
        // Enabled before openPanel, so the panel built next takes its background and tint colors
        // from the blue theme.
        KiwiApplication.getKeyboardThemeFactory(host.activity).setAddOnEnabled("lorvidor_theme_blue", true);
        QuickTextPagerView panel = openPanel(0);
        assertEquals(host.activity.getColor(R.color.theme_blue_background),
                ((ColorDrawable) panel.getBackground()).getColor());
        AppCompatImageView close = panel.findViewById(R.id.quick_keys_popup_close);
        assertEquals(host.activity.getColor(R.color.theme_blue_content),
                close.getSupportImageTintList().getDefaultColor());
        TabLayout tabs = panel.findViewById(R.id.tl_quick_text_dark);
        int[] icons = {R.drawable.ic_quick_text_tab_emoji, R.drawable.ic_quick_text_tab_sticker,
                R.drawable.ic_quick_text_tab_gif, R.drawable.ic_quick_text_tab_kaomoji};
        assertEquals(icons.length, tabs.getTabCount());
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_item_icon);
            // getCreatedFromResId compares the resource each icon was loaded from, not its pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void emojiTapCommitsAndIsRecordedAndLongPressShowsVariants() {
        host = new KeyboardHost(false);
        QuickTextPagerView panel = openPanel(0);
        ViewPager emoji = subPager(panel);
        // The history page, then one page per pack of quick_text_keys; the first pack opens.
        assertEquals(1 + KiwiApplication.getQuickTextKeyFactory(host.activity).getEnabledAddOns().size(),
                emoji.getAdapter().getCount());
        // Item 0 is the history page, so item 1, the first pack, is where the panel opens.
        assertEquals(1, emoji.getCurrentItem());
        ((TabLayout) page((ViewPager) panel.findViewById(R.id.quick_text_keyboards_pager))
                .findViewById(R.id.tl_sub_quick_text)).getTabAt(2).select();
        host.layout();
        TextView wave = cell(grid(panel), WAVE);
        assertTrue(wave.performLongClick());
        // The variants appear in a PopupWindow, read as the application's latest popup.
        PopupWindow variants = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(variants.isShowing());
        // The variant is WAVE followed by a second code point, as the variants popup labels it.
        String variant = WAVE + new String(Character.toChars(0x1F3FD));
        cell(variants.getContentView(), variant).performClick();
        assertTrue(!variants.isShowing());
        wave.performClick();
        // Both taps commit in order: first the variant chosen in the popup, then the base cell.
        assertEquals(variant + WAVE, host.field.getText().toString());

        host.ime.onCodeInput(-14, -1, -1, false);
        panel = openPanel(0);
        emoji = subPager(panel);
        // After reopening, the sub-pager comes back on page 2, the one last used, rather than page
        // 1.
        assertEquals(2, emoji.getCurrentItem());
        emoji.setCurrentItem(0);
        host.layout();
        RecyclerView history = grid(panel);
        // Both the base emoji and its variant are recorded, as two separate history items.
        assertEquals(2, history.getAdapter().getItemCount());
        cell(history, WAVE);
        cell(history, variant);
    }

    @Test
    public void kaomojiTapCommitsAndShowsOnTheRecentPage() {
        host = new KeyboardHost(false);
        QuickTextPagerView panel = openPanel(3);
        // Six kaomoji pages before any kaomoji has been used.
        assertEquals(6, subPager(panel).getAdapter().getCount());
        cell(grid(panel), "(^_^)").performClick();
        assertEquals("(^_^)", host.field.getText().toString());

        host.ime.onCodeInput(-14, -1, -1, false);
        panel = openPanel(3);
        ViewPager pager = subPager(panel);
        // After one tap a recent page appears, giving 7 pages with the recent page at index 0.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(host.activity.getString(R.string.melons_recent_record), pager.getAdapter().getPageTitle(0));
        pager.setCurrentItem(0);
        host.layout();
        assertEquals(1, grid(panel).getAdapter().getItemCount());
    }

    /**
     * The first page must be titled "Trending". The method then waits for the grid to get an
     * adapter and a child, and for that tile's progress view to go GONE, before tapping it.
     */
    private void tapFirstTrendingGif(QuickTextPagerView panel) {
        ViewPager gifs = subPager(panel);
        assertEquals("Trending", gifs.getAdapter().getPageTitle(0).toString());
        await("trending GIFs", () -> grid(panel).getAdapter() != null && grid(panel).getChildCount() > 0);
        View tile = grid(panel).getChildAt(0);
        await("GIF loaded", () -> tile.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        tile.findViewById(R.id.flow_item).performClick();
    }

    @Test
    public void gifTapSendsTheGifAsContentAndRecordsIt() {
        // With true, the field accepts content, and what it receives is collected in
        // host.received.
        host = new KeyboardHost(true);
        QuickTextPagerView panel = openPanel(2);
        // 62 GIF pages, as listed by StubServer's data.
        assertEquals(62, subPager(panel).getAdapter().getCount());
        tapFirstTrendingGif(panel);
        // The GIF arrives asynchronously, so the test waits for it before reading its clip.
        await("GIF committed", () -> !host.received.isEmpty());
        assertEquals("image/gif", host.received.get(0).getClip().getDescription().getMimeType(0));

        host.ime.onCodeInput(-14, -1, -1, false);
        panel = openPanel(2);
        // Once a GIF has been sent, the reopened GIF tab starts with the recent page.
        assertEquals(host.activity.getString(R.string.melons_recent_record),
                subPager(panel).getAdapter().getPageTitle(0));
    }

    @Test
    public void gifGoesInAsItsUrlWhenTheFieldTakesNoGif() {
        host = new KeyboardHost(false);
        tapFirstTrendingGif(openPanel(2));
        // Without GIF support, the GIF's http link ending in ".gif" is typed after the "Share Gif:
        // " prefix.
        await("GIF link typed", () -> host.field.getText().toString().startsWith("Share Gif: http://"));
        assertTrue(host.field.getText().toString().endsWith(".gif"));
    }

    @Test
    public void stickerTabListsFavouritesAssetPacksAndDownloadedPacksAndHonoursTheLock() {
        // Both packs are downloaded before the host is built, so the sticker tab lists them on
        // first open.
        KeyboardHost.download(1);
        KeyboardHost.download(22);
        host = new KeyboardHost(true);
        // The sort order "22,1" puts pack 22 on page 3 and pack 1 on page 4.
        SharedPrefsUtil.setStickerAddOnSort(host.activity, "22,1");
        QuickTextPagerView panel = openPanel(1);
        ViewPager pager = subPager(panel);
        // Favourites, the two WhatsApp-format asset packs, then packs 22 (locked) and 1.
        assertEquals(5, pager.getAdapter().getCount());
        TabLayout tabs = page((ViewPager) panel.findViewById(R.id.quick_text_keyboards_pager))
                .findViewById(R.id.tl_sub_quick_text);
        // Only pack 22's tab shows the lock view.
        assertEquals(View.VISIBLE, tabs.getTabAt(3).getCustomView().findViewById(R.id.sticker_lock).getVisibility());
        assertEquals(View.GONE, tabs.getTabAt(4).getCustomView().findViewById(R.id.sticker_lock).getVisibility());

        RecyclerView favourites = grid(panel);
        // Recent (four starters under their title), the personal title and its add button.
        assertEquals(7, favourites.getAdapter().getItemCount());
        // Position 6 is the add button; scrolling there lets its view be created before
        // findViewById.
        favourites.scrollToPosition(6);
        host.layout();
        ((View) favourites.findViewById(R.id.add_personal_sticker_prompt).getParent()).performClick();
        assertEquals(GalleryStickerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        pager.setCurrentItem(3);
        host.layout();
        // A tap on a sticker in locked pack 22 sends nothing and shows the sticker_send_not_subs
        // toast instead.
        grid(panel).getChildAt(0).findViewById(R.id.sticker_item).performClick();
        assertEquals(host.activity.getString(R.string.sticker_send_not_subs), ShadowToast.getTextOfLatestToast());

        pager.setCurrentItem(4);
        host.layout();
        // Pack 1 is unlocked, so its first sticker is sent as a content URI whose path ends in
        // ".gif".
        grid(panel).getChildAt(0).findViewById(R.id.sticker_item).performClick();
        await("sticker committed", () -> !host.received.isEmpty());
        assertTrue(host.received.get(0).getClip().getItemAt(0).getUri().getPath().endsWith(".gif"));
    }

    @Test
    public void lastPageOfEachTabIsRestored() {
        KeyboardHost.download(1);
        host = new KeyboardHost(false);
        QuickTextPagerView panel = openPanel(1);
        // The last sticker page (the downloaded pack) is restored too.
        ViewPager stickers = subPager(panel);
        // Goes to the last sticker page, index 3 here, as the later assertion on reopening
        // expects.
        stickers.setCurrentItem(stickers.getAdapter().getCount() - 1);
        ((TabLayout) panel.findViewById(R.id.tl_quick_text_dark)).getTabAt(3).select();
        host.layout();
        subPager(panel).setCurrentItem(4);
        ((TabLayout) panel.findViewById(R.id.tl_quick_text_dark)).getTabAt(2).select();
        host.layout();
        subPager(panel).setCurrentItem(9);
        // The sticker, kaomoji and GIF tabs are each left on a different page (3, 4, 9) and the
        // panel is closed once; reopening must restore all three.
        host.ime.onCodeInput(-14, -1, -1, false);

        panel = openPanel(1);
        assertEquals(3, subPager(panel).getCurrentItem());
        ((TabLayout) panel.findViewById(R.id.tl_quick_text_dark)).getTabAt(3).select();
        host.layout();
        assertEquals(4, subPager(panel).getCurrentItem());
        ((TabLayout) panel.findViewById(R.id.tl_quick_text_dark)).getTabAt(2).select();
        host.layout();
        assertEquals(9, subPager(panel).getCurrentItem());
    }
}
