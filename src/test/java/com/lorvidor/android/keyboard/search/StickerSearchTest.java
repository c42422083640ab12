/*
 * Checks the sticker suggestions popup shown after a word is committed. One test types "i love "
 * over downloaded pack 1, taps a suggested sticker and checks that it is sent, that the field is
 * cleared, that the popup closes and that the sticker's priority rises so it ranks first next
 * time. The other inserts rows through StickerProvider and runs SearchStickerRun directly to check
 * whole-keyword matching, ordering by priority and which languages search at all. setUp and
 * tearDown both set the language to "en", and tearDown also dismisses any popup still showing, so
 * each test starts from the same state.
 */
package com.lorvidor.android.keyboard.search;

import static com.lorvidor.android.keyboard.quicktext.KeyboardHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.lorvidor.android.keyboard.quicktext.KeyboardHost;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** K6: stickers suggested above the keyboard for the word just typed, and the rules of that search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerSearchTest {
    /**
     * One application instance shared by the preference calls, content resolver queries and popup
     * lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private KeyboardHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        // The language is cached for the process; each test starts in English, as a new install does.
        SharedPrefsUtil.setKeyboardLanguage(app, "en");
    }

    @After
    public void tearDown() {
        // A popup left showing would be returned by getLatestPopupWindow in the next test's
        // lookups.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        SharedPrefsUtil.setKeyboardLanguage(app, "en");
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void typedWordShowsItsStickersForFiveSecondsAndATapSendsOneAndRanksItFirst() {
        KeyboardHost.download(1);
        host = new KeyboardHost(true);
        // The trailing space commits "love", which starts the search.
        host.type("i love ");
        // Pack 1's three stickers are all described with "love".
        List<SearchSticker> shown = awaitShown();
        assertEquals(3, shown.size());

        RecyclerView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sticker_list);
        // Item 1 is the sticker whose URL is later expected to rank first.
        View item = list.getChildAt(1);
        // The item's load_view turns INVISIBLE once its image has loaded.
        await("sticker image", () -> item.findViewById(R.id.load_view).getVisibility() == View.INVISIBLE);
        // A long press keeps the popup open; its release sends nothing.
        long t = SystemClock.uptimeMillis();
        item.findViewById(R.id.sticker_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        item.findViewById(R.id.sticker_view).dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling five more seconds passes the popup's five-second window; it is still showing
        // afterwards, and the field is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("i love ", host.field.getText().toString());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        item.findViewById(R.id.sticker_view).performClick();
        await("sticker committed", () -> !host.received.isEmpty());
        assertEquals("image/gif", host.received.get(0).getClip().getDescription().getMimeType(0));
        // Sending the sticker also removes the typed "i love " from the field.
        assertEquals("", host.field.getText().toString());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // The sent sticker's row goes from priority 0 to 1 in the provider, looked up by its URL.
        await("priority raised", () -> priority(shown.get(1).getUrl()) == 1);

        host.type("love ");
        // The sticker just sent is now listed first for the same word.
        assertEquals(shown.get(1).getUrl(), awaitShown().get(0).getUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With no interaction this time, the popup has closed by itself after five seconds.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void searchFindsWholeKeywordsByPriorityOnlyForEnglishAndDictionaryLanguages() {
        // All four rows go into pack "9", with priorities 0, 9, 4 and 0.
        insert("1", "Happy, smile", 0);
        insert("2", "unhappy sad", 9);
        insert("3", "joy happy", 4);
        insert("4", "thanks thank you", 0);
        host = new KeyboardHost(false);

        // Trace for "Happy": rows 1 and 3 contain the whole word regardless of case, but row 2's
        // "unhappy" does not count; priority 4 before 0 gives "3" then "1".
        assertEquals(Arrays.asList("3", "1"), search("Happy"));
        // A partial word like "happ" matches nothing.
        assertEquals(Collections.emptyList(), search("happ"));
        // Any word of a description matches, so "you" finds row 4 through "thank you".
        assertEquals(Collections.singletonList("4"), search("you"));

        SharedPrefsUtil.setKeyboardLanguage(app, "ja");
        // Japanese gets no suggestions at all.
        assertEquals(Collections.emptyList(), search("happy"));
        // German has a dictionary.
        SharedPrefsUtil.setKeyboardLanguage(app, "de");
        assertEquals(Arrays.asList("3", "1"), search("happy"));
    }

    /**
     * The URL is built from the id, so each row has its own URL.
     */
    private void insert(String id, String description, int priority) {
        ContentValues values = new ContentValues();
        values.put(StickerDatabaseHelper.FIELD_STICKER_PACK_ID, "9");
        values.put(StickerDatabaseHelper.FIELD_STICKER_ID, id);
        values.put(StickerDatabaseHelper.FIELD_DESCRIPTION, description);
        values.put(StickerDatabaseHelper.FIELD_URL, "http://img.stickerhost.example/sticker/base/" + id + ".gif");
        values.put(StickerDatabaseHelper.FIELD_PRIORITY, priority);
        app.getContentResolver().insert(StickerProvider.getContentUri(app), values);
    }

    /**
     * Lets the last popup close, runs the search the keyboard runs after committing word, and
     * returns the ids of the stickers the popup shows.
     */
    private List<String> search(String word) {
        // Lets the previous popup close first, so shown() cannot return an earlier search's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SearchStickerRun run = new SearchStickerRun();
        // Runs a FROM_COMMIT search as the keyboard would, with a fresh RichInputConnection and
        // WordComposer.
        run.bindData(SearchStickerRun.FROM_COMMIT, word, new RichInputConnection(host.ime), host.ime, new WordComposer());
        run.run();
        // Runs whatever the search posted to the main thread, including showing the popup.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (SearchSticker sticker : shown()) {
            ids.add(sticker.getSticker_id());
        }
        return ids;
    }

    private static List<SearchSticker> shown() {
        // Returns an empty list unless the latest popup is a showing SearchStickerView. Otherwise
        // it reads the popup's mSearchStickers field by reflection.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (!(popup instanceof SearchStickerView) || !popup.isShowing()) {
            return Collections.emptyList();
        }
        return ReflectionHelpers.getField(popup, "mSearchStickers");
    }

    private static List<SearchSticker> awaitShown() {
        await("sticker suggestions", () -> !shown().isEmpty());
        return shown();
    }

    private int priority(String url) {
        try (Cursor cursor = app.getContentResolver().query(StickerProvider.getContentUri(app),
                new String[]{StickerDatabaseHelper.FIELD_PRIORITY}, StickerDatabaseHelper.FIELD_URL + "=?",
                new String[]{url}, null)) {
            // Returns -1 when no row has that URL.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }
}
