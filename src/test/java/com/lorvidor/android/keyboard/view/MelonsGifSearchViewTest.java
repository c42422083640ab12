/*
 * Runs GIF search inside the input method hosted by KeyboardHost with a text field: a key press
 * and the quick-text panel's third tab open the GIF search view, the typed keys land in its query
 * box rather than the app's field, Enter runs the search against StubServer, and tapping the
 * single result commits a GIF. KiwiApplication.isInSearchMode is checked to turn on with the view
 * and off again after its back button.
 */
package com.lorvidor.android.keyboard.view;

import static com.lorvidor.android.keyboard.quicktext.KeyboardHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.quicktext.KeyboardHost;
import com.lorvidor.android.keyboard.quicktext.QuickTextPagerView;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** K3: GIF search, entered from the quick-text panel's GIF tab of LatinIME on the app's text field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MelonsGifSearchViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void searchKeyOpensItKeysTypeTheQueryATapSendsAResultAndBackReturns() {
        // KeyboardHost(true) is the host used for this flow; key code -101 is sent before the
        // QuickTextPagerView is looked up inside the input view.
        KeyboardHost host = new KeyboardHost(true);
        host.key(-101);
        QuickTextPagerView panel = KeyboardHost.find(host.input, QuickTextPagerView.class);
        ((TabLayout) panel.findViewById(R.id.tl_quick_text_dark)).getTabAt(2).select();
        host.layout();
        KeyboardHost.find(panel, View.class).findViewById(R.id.gif_search).performClick();
        host.layout();

        MelonsGifSearchView search = KeyboardHost.find(host.input, MelonsGifSearchView.class);
        assertTrue(KiwiApplication.isInSearchMode);
        host.type("cat");
        // Key -5 and then 't' after typing "cat" still leave the query reading "cat", while the
        // app's own field stays empty because keys go to the search box.
        host.key(-5);
        host.key('t');
        assertEquals("cat", ((EditText) search.findViewById(R.id.gif_search)).getText().toString());
        assertEquals("", host.field.getText().toString());

        // Enter starts the search; results come from StubServer on another thread, so await polls
        // for rows.
        host.key('\n');
        RecyclerView results = search.findViewById(R.id.flow_recycler_view);
        await("search results", () -> results.getChildCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        View tile = results.getChildAt(0);
        // The tile's spinner must be gone, meaning the GIF has loaded, before a tap can commit it.
        await("GIF loaded", () -> tile.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        tile.findViewById(R.id.flow_item).performClick();
        await("GIF committed", () -> !host.received.isEmpty());
        // host.received collects what the keyboard committed; its first clip must be described as
        // image/gif.
        assertEquals("image/gif", host.received.get(0).getClip().getDescription().getMimeType(0));

        // The back button hides the search view, clears the search flag and shows the normal keys
        // again.
        search.findViewById(R.id.iv_search_back).performClick();
        host.layout();
        assertFalse(search.isShown());
        assertFalse(KiwiApplication.isInSearchMode);
        assertTrue(host.input.findViewById(R.id.engine_keys).isShown());
        host.close();
    }
}
