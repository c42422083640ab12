/*
 * Keeps a most-recently-used list of up to 30 kaomoji strings and persists it in SharedPreferences
 * as one comma-joined string. The constructor loads the saved list. store moves a key to the end,
 * drops the oldest entries from the front and writes the whole list back. getCurrentHistory
 * rereads preferences on every call, so it also picks up writes made by other instances using the
 * same preferences.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KaomojiHistoryRecords {

    private static final String TAG = "KaomojiHistoryRecords";
    static final int MAX_LIST_SIZE = 30;

    static final String HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY = "Kaomoji_history_key";
    static final String HISTORY_TOKEN_SEPARATOR = ",";

    @NonNull
    private final SharedPreferences mSharedPreferences;
    private final List<String> mLoadedKeys;

    public KaomojiHistoryRecords(@NonNull final SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        mLoadedKeys = new ArrayList<>(MAX_LIST_SIZE);

        final String encodedHistoryKey =
                sharedPreferences.getString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, null);
        if (!TextUtils.isEmpty(encodedHistoryKey)) {
            decodeForOldDevices(encodedHistoryKey, mLoadedKeys);
        }
    }

    private static void decodeForOldDevices(@NonNull final String encodedHistoryKey,
                                            @NonNull final List<String> loadedKeys) {
        // String.split drops trailing empty strings, so the trailing separator written by
        // encodeForOldDevices adds no empty entry: "a,b," gives [a, b]. A key that itself contains
        // a comma is read back as several entries.
        final String[] split = encodedHistoryKey.split(HISTORY_TOKEN_SEPARATOR);
        loadedKeys.addAll(Arrays.asList(split));
    }

    public void store(@NonNull final String key) {
        // Removing before adding keeps keys unique and puts the newest last: [a, b, c] storing a
        // gives [b, c, a].
        mLoadedKeys.remove(key);
        mLoadedKeys.add(key);
        // Index 0 holds the oldest key, so trimming from the front keeps the 30 most recent.
        while (mLoadedKeys.size() > MAX_LIST_SIZE) {
            mLoadedKeys.remove(0);
        }

        final String newEncodedHistoryKey = encodeForOldDevices(mLoadedKeys);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, newEncodedHistoryKey);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * A separator follows every key, including the last: [a, b] gives "a,b,".
     */
    private static String encodeForOldDevices(@NonNull final List<String> loadedKeys) {
        final StringBuilder sb = new StringBuilder();
        for (int index = 0; index < loadedKeys.size(); index++) {
            sb.append(loadedKeys.get(index));
            sb.append(HISTORY_TOKEN_SEPARATOR);
        }
        return sb.toString();
    }

    public List<String> getCurrentHistory() {
        // The list is cleared and refilled in place, so a view returned by an earlier call shows
        // the new contents too.
        mLoadedKeys.clear();
        final String encodedHistoryKey =
                mSharedPreferences.getString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, null);
        if (!TextUtils.isEmpty(encodedHistoryKey)) {
            decodeForOldDevices(encodedHistoryKey, mLoadedKeys);
        }

        // This is a read-only view of the internal list, not a copy, and later store or
        // getCurrentHistory calls change what it shows.
        return Collections.unmodifiableList(mLoadedKeys);
    }
}
