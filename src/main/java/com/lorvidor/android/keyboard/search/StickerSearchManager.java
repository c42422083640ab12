/*
 * One shared instance ties three paths to one table. Packs on disk and the downloaded base pack
 * become rows through saveSticker and insertAll. searchSticker reads the rows with a LIKE query,
 * and updateStickerPriority raises a row after a send. searchSticker does its database work on the
 * calling thread and only the popup work on the main looper. The open popup is the one mutable
 * state, and each search closes it first.
 */
package com.lorvidor.android.keyboard.search;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the sticker search table (through StickerProvider) and shows the stickers whose
 * description matches the words just typed in a SearchStickerView above the keyboard.
 * A description is a list of keywords separated by spaces or commas; a sticker matches when the
 * last word typed, or the whole typed text, is among them, ignoring case. Stickers sent from the
 * popup rank higher next time.
 */
public class StickerSearchManager {
    private static final String TAG = "StickerSearchManager";
    /**
     * Cap on rows shown, counted after rows with an empty or repeated URL are dropped.
     */
    private static final int MAX_RESULTS = 10;
    /**
     * The column order fixes the cursor indices read in query: 0 pack id, 1 sticker id, 2
     * description, 3 URL, 4 priority.
     */
    private static final String[] PROJECTION = {StickerDatabaseHelper.FIELD_STICKER_PACK_ID,
            StickerDatabaseHelper.FIELD_STICKER_ID, StickerDatabaseHelper.FIELD_DESCRIPTION,
            StickerDatabaseHelper.FIELD_URL, StickerDatabaseHelper.FIELD_PRIORITY};
    /**
     * Lowercases the description, turns commas into spaces and pads both ends, so every keyword
     * sits between spaces; "Cat,Happy face" becomes " cat happy face ", which "% happy %" matches
     * but "% hap %" does not.
     */
    private static final String KEYWORDS = "(' ' || replace(lower(" + StickerDatabaseHelper.FIELD_DESCRIPTION + "), ',', ' ') || ' ')";
    /**
     * The first LIKE tests the whole typed phrase, which may span several keywords in a row, and
     * the second tests only the last word; a row matching either is returned.
     */
    private static final String WHERE_MATCH = KEYWORDS + " LIKE ? OR " + KEYWORDS + " LIKE ?";
    private static final String WHERE_STICKER = StickerDatabaseHelper.FIELD_STICKER_PACK_ID + "=? AND "
            + StickerDatabaseHelper.FIELD_STICKER_ID + "=?";
    private static final String WHERE_PACK = StickerDatabaseHelper.FIELD_STICKER_PACK_ID + "=?";

    private static StickerSearchManager sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The open popup; it is read and replaced only inside runnables posted to the main handler.
     */
    private SearchStickerView mSearchStickerView;

    public static synchronized StickerSearchManager getInstance() {
        if (sInstance == null) {
            sInstance = new StickerSearchManager();
        }
        return sInstance;
    }

    /**
     * Looks the text up on the calling thread, then on the main thread closes the last popup and
     * shows the stickers found in a new one.
     */
    public void searchSticker(WordComposer wordComposer, RichInputConnection connection, String text, LatinIME latinIME) {
        // The first search on this install indexes the packs already on disk, on the calling
        // thread, so they can be found at once.
        if (!SharedPrefsUtil.getStickerSearchInit(latinIME)) {
            indexDownloadedPacks(latinIME);
        }
        String phrase = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        String[] words = phrase.split("[^\\p{L}\\p{N}']+");
        // An empty text splits into one empty string and a text of separators only into no
        // strings; both leave the word empty.
        String word = words.length == 0 ? "" : words[words.length - 1];
        // An empty word skips the query but still posts, so the previous popup is closed anyway.
        final List<SearchSticker> stickers = TextUtils.isEmpty(word) ? new ArrayList<>() : query(latinIME, phrase, word);
        mMainHandler.post(() -> {
            if (mSearchStickerView != null) {
                // The popup is closed before the empty check, so a search with no results clears
                // the old popup instead of leaving stale stickers.
                mSearchStickerView.close();
            }
            if (stickers.isEmpty()) {
                return;
            }
            // A fresh view for each search, anchored at offset 0,0 of the keyboard window's decor
            // view.
            mSearchStickerView = new SearchStickerView(latinIME);
            mSearchStickerView.setSearchWords(word);
            mSearchStickerView.show(latinIME.getWindow().getWindow().getDecorView(), 0, 0, stickers,
                    latinIME, connection, wordComposer);
        });
    }

    /**
     * Returns at most MAX_RESULTS rows ordered by priority, highest first; a null cursor yields an
     * empty list.
     */
    private List<SearchSticker> query(Context context, String phrase, String word) {
        List<SearchSticker> result = new ArrayList<>();
        Set<String> urls = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(StickerProvider.getContentUri(context), PROJECTION,
                WHERE_MATCH, new String[]{"% " + phrase + " %", "% " + word + " %"},
                StickerDatabaseHelper.FIELD_PRIORITY + " DESC");
        if (cursor == null) {
            return result;
        }
        // Rows without a URL, or with a URL already taken, are skipped, so one image appears once
        // even if several rows point to it.
        while (cursor.moveToNext() && result.size() < MAX_RESULTS) {
            String url = cursor.getString(3);
            if (!TextUtils.isEmpty(url) && urls.add(url)) {
                result.add(new SearchSticker(cursor.getString(0), cursor.getString(1), cursor.getString(2), url,
                        cursor.getInt(4)));
            }
        }
        cursor.close();
        return result;
    }

    /**
     * On the short pool, stores the priority read when the sticker was found plus one; a row found
     * at 3 becomes 4 and ranks ahead of rows still at 3.
     */
    public void updateStickerPriority(Context context, SearchSticker sticker) {
        ThreadManager.getInstance().getShortPool().execute(() -> {
            ContentValues values = new ContentValues();
            values.put(StickerDatabaseHelper.FIELD_PRIORITY, sticker.priority + 1);
            context.getContentResolver().update(StickerProvider.getContentUri(context), values, WHERE_STICKER,
                    new String[]{sticker.getSticker_pack_id(), sticker.getSticker_id()});
        });
    }

    /**
     * Adds a row for the sticker to list, for insertAll. Stickers without a description cannot be
     * found and are left out.
     */
    public void saveSticker(Context context, ArrayList<ContentValues> list, String packId, Sticker sticker, String localUrl) {
        if (sticker == null || TextUtils.isEmpty(sticker.getDescription())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(StickerDatabaseHelper.FIELD_STICKER_PACK_ID, packId);
        // The id is stored as a string to match the string arguments bound to WHERE_STICKER.
        values.put(StickerDatabaseHelper.FIELD_STICKER_ID, String.valueOf(sticker.getId()));
        values.put(StickerDatabaseHelper.FIELD_DESCRIPTION, sticker.getDescription());
        values.put(StickerDatabaseHelper.FIELD_LOCAL_URL, localUrl);
        values.put(StickerDatabaseHelper.FIELD_URL, sticker.getFullUrl());
        list.add(values);
    }

    /**
     * Writes the rows from saveSticker. A sticker already in the table is updated and keeps its
     * priority; a new one starts at 0.
     */
    public void insertAll(Context context, ArrayList<ContentValues> list) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = StickerProvider.getContentUri(context);
        for (ContentValues values : list) {
            String[] args = {values.getAsString(StickerDatabaseHelper.FIELD_STICKER_PACK_ID),
                    values.getAsString(StickerDatabaseHelper.FIELD_STICKER_ID)};
            // Tries an update first, matching on pack and sticker id; a count of 0 means there is
            // no such row. The priority goes into the caller's ContentValues, which are then
            // reused for the insert.
            if (resolver.update(uri, values, WHERE_STICKER, args) == 0) {
                values.put(StickerDatabaseHelper.FIELD_PRIORITY, 0);
                resolver.insert(uri, values);
            }
        }
    }

    /**
     * Removes every row of the pack, with the id compared as the string that saveSticker stored.
     */
    public void deleteStickerDb(int packId) {
        Context context = KiwiApplication.getContext();
        context.getContentResolver().delete(StickerProvider.getContentUri(context), WHERE_PACK,
                new String[]{String.valueOf(packId)});
    }

    /**
     * Fetches the base expression stickers (a pack object with its "stickers") into the table.
     */
    public void downloadBaseExpressionSticker() {
        // The application context outlives the request, whose callback arrives later.
        final Context context = KiwiApplication.getContext();
        HttpRequestUtils.searchBaseExpressionSticker(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                StickerPack pack = JsonParserUtils.parseStickerPack(response.body());
                if (pack == null) {
                    Logger.e(TAG, "base expression stickers: no pack in the answer");
                    return;
                }
                // The table writes run on the download pool. The update date is stored only after
                // they finish, so a failed request or an answer without a pack leaves it
                // unchanged.
                ThreadManager.getInstance().getDownloadPool().execute(() -> {
                    ArrayList<ContentValues> list = new ArrayList<>();
                    for (Sticker sticker : pack.getStickers()) {
                        saveSticker(context, list, String.valueOf(pack.getId()), sticker, null);
                    }
                    insertAll(context, list);
                    SharedPrefsUtil.setBaseExpressionStickerUpdateDate(context);
                });
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logger.e(TAG, "base expression stickers: " + t.getMessage());
            }
        });
    }

    /**
     * Once per install, puts the packs already on disk (such as the default packs copied from the
     * assets) into the table; packs cached later are added by StickerUtil.
     */
    private void indexDownloadedPacks(Context context) {
        // listFiles gives null when the directory is missing or unreadable, and then nothing is
        // indexed.
        File[] dirs = new File(StickerUtil.getStickerDirectory(context)).listFiles();
        ArrayList<ContentValues> list = new ArrayList<>();
        if (dirs != null) {
            for (File dir : dirs) {
                StickerAddOn addOn = StickerUtil.getStickerAddOn(dir);
                if (addOn != null) {
                    for (Sticker sticker : addOn.getStickerPack().getStickers()) {
                        saveSticker(context, list, String.valueOf(addOn.getId()), sticker, null);
                    }
                }
            }
        }
        // This runs and sets the flag even with an empty list, so a device without packs is not
        // scanned on every search.
        insertAll(context, list);
        SharedPrefsUtil.setStickerSearchInit(context);
    }
}
