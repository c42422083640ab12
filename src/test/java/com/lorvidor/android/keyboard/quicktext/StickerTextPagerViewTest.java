/*
 * Checks the sticker panel opened with -102 on a host that accepts content, after pack 1 is
 * downloaded. The panel has two pages: the pack's stickers, where a tap sends a .gif content URI
 * and changes the sticker history, and an add page whose button starts KeyboardMainActivity with
 * SOURCE_STICKER. StubServer runs for the whole class, and the test closes its own host.
 */
package com.lorvidor.android.keyboard.quicktext;

import static com.lorvidor.android.keyboard.quicktext.KeyboardHost.await;
import static com.lorvidor.android.keyboard.quicktext.KeyboardHost.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.lorvidor.android.keyboard.quicktext.sticker.StickerHistoryRecords;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** K4: the keyboard's sticker panel, from LatinIME on the app's text field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextPagerViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static List<?> history(KeyboardHost host) {
        // Builds a new StickerHistoryRecords over default preferences on each call, so it reads
        // what the panel has stored so far.
        return new StickerHistoryRecords(PreferenceManager.getDefaultSharedPreferences(host.activity)).getCurrentHistory();
    }

    @Test
    public void panelShowsDownloadedPacksAndTheAddPageAndATapSendsTheSticker() {
        KeyboardHost.download(1);
        KeyboardHost host = new KeyboardHost(true);
        // Copied into a new list so the later comparison is against the history as it was before
        // the tap.
        List<?> recent = new ArrayList<>(history(host));
        host.key(-102);
        StickerTextPagerView panel = KeyboardHost.find(host.input, StickerTextPagerView.class);
        ViewPager pager = panel.findViewById(R.id.quick_text_sub_keyboards_pager);
        // Two pages: the downloaded pack and the add page.
        assertEquals(2, pager.getAdapter().getCount());

        RecyclerView stickers = page(pager).findViewById(R.id.flow_recycler_view);
        stickers.getChildAt(0).findViewById(R.id.sticker_item).performClick();
        await("sticker committed", () -> !host.received.isEmpty());
        assertTrue(host.received.get(0).getClip().getItemAt(0).getUri().getPath().endsWith(".gif"));
        // The sticker is recorded as the most recent one.
        assertNotEquals(recent, history(host));

        // Page 1 is the add page; the layout pass creates its views before page() reads them.
        pager.setCurrentItem(1);
        host.layout();
        page(pager).findViewById(R.id.view_add_sticker).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KeyboardMainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(KeyboardMainActivity.SOURCE_STICKER, store.getIntExtra(KeyboardMainActivity.SOURCE, 0));
        // Closed here because this class has no @After.
        host.close();
    }
}
