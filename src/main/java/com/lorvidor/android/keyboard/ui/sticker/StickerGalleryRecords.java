/*
 * Keeps an ordered list of string keys in SharedPreferences as one comma-joined string, with the
 * most recently stored key first. The in-memory list is loaded in the constructor, changed by
 * store and the two remove methods, and after every change it is written back in full to the same
 * preference with apply, which writes asynchronously. getCurrentHistory reloads from the
 * preferences on each call and returns a read-only view of the internal list.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StickerGalleryRecords {
    private static final String TAG = StickerGalleryRecords.class.getSimpleName();

    private static final String HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY = "sticker_gallery_key";
    private static final String HISTORY_TOKEN_SEPARATOR = ",";

    private final List<String> mLoadedKeys;
    @NonNull
    private final SharedPreferences mSharedPreferences;

    public StickerGalleryRecords(@NonNull SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        mLoadedKeys = new ArrayList<>();

        String loadedKeysJson = sharedPreferences.getString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, null);
        if (!TextUtils.isEmpty(loadedKeysJson)) {
            decodeForOldDevices(loadedKeysJson, mLoadedKeys);
        }
    }

    private static void decodeForOldDevices(@NonNull String compressedJsonKeys, @NonNull List<String> outKeys) {
        // String.split drops trailing empty strings, so the trailing comma written by the encoder
        // adds no empty key: "a,b," gives [a, b].
        outKeys.addAll(Arrays.asList(compressedJsonKeys.split(HISTORY_TOKEN_SEPARATOR)));
    }

    public void store(@NonNull String newKey) {
        // Removing before inserting at 0 moves an existing key to the front without duplicating
        // it: storing a into [b, a] gives [a, b].
        mLoadedKeys.remove(newKey);
        mLoadedKeys.add(0, newKey);

        final String compressed = encodeForOldDevices(mLoadedKeys);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, compressed);
        edit.apply();
    }

    private static String encodeForOldDevices(@NonNull List<String> keys) {
        StringBuilder sb = new StringBuilder();

        // A comma follows every key, including the last: [a, b] becomes "a,b,". An empty list
        // becomes "", which the loaders treat as no keys.
        for (int i = 0; i < keys.size(); i++) {
            sb.append(keys.get(i));
            sb.append(HISTORY_TOKEN_SEPARATOR);
        }

        return sb.toString();
    }

    public List<String> getCurrentHistory() {

        // The same list is cleared and refilled, and the returned view wraps it, so later store or
        // remove calls also show through a view returned earlier.
        mLoadedKeys.clear();

        String loadedKeysJson = mSharedPreferences.getString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, null);

        if (!TextUtils.isEmpty(loadedKeysJson)) {
            decodeForOldDevices(loadedKeysJson, mLoadedKeys);
        }

        return Collections.unmodifiableList(mLoadedKeys);
    }

    public void remove(String keyPath) {
        // Only the first occurrence is removed; store keeps the keys unique.
        mLoadedKeys.remove(keyPath);
        final String compressed = encodeForOldDevices(mLoadedKeys);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, compressed);
        edit.apply();
    }

    public void remove(List<String> keys) {
        // Every stored key equal to any entry in keys is removed.
        mLoadedKeys.removeAll(keys);
        final String compressed = encodeForOldDevices(mLoadedKeys);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, compressed);
        edit.apply();
    }
}
