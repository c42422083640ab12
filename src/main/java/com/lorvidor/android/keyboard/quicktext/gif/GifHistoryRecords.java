package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 记录gif的历史，最近使用的，限制最多是30个
 */
public class GifHistoryRecords {

    static final String HISTORY_TOKEN_SEPARATOR = ",";
    /**
     * Upper bound on stored keys; the oldest are dropped first once it is exceeded.
     */
    static final int MAX_LIST_SIZE = 30;
    static final String HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY = "gif_history_key";
    private final static String TAG = "GifHistoryRecords";
    private final List<String> mLoadedKeys;
    @NonNull
    private final SharedPreferences mSharedPreferences;

    public GifHistoryRecords(@NonNull final SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        mLoadedKeys = new ArrayList<>(MAX_LIST_SIZE);

        // if there is some history
        final String lastGenFromPrefs = mSharedPreferences.getString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, null);
        if (!TextUtils.isEmpty(lastGenFromPrefs)) {
            decodeForOldDevices(lastGenFromPrefs, mLoadedKeys);
        }
    }

    /**
     * Split the string "key1,key2,key3" into the array {key1,key2,key3} and add it to the list
     * parameter.
     */
    private static void decodeForOldDevices(@NonNull final String encodedString, @NonNull final List<String> gensList) {
        // String.split drops trailing empty tokens, so "a,b," becomes [a, b]. A key that itself
        // contains a comma comes back as two keys.
        gensList.addAll(Arrays.asList(encodedString.split(HISTORY_TOKEN_SEPARATOR)));
    }

    /**
     * Add a key to the cache
     */
    public void store(@NonNull final String key) {
        // Removing before adding moves an existing key to the end, the most recent slot, instead
        // of storing it twice.
        mLoadedKeys.remove(key);    // remove the key if it already exists.
        mLoadedKeys.add(key);       // add it once
        // Index 0 is the least recent key. For example, 30 stored keys plus a new one gives 31, so
        // one key is removed from the front.
        while (mLoadedKeys.size() > MAX_LIST_SIZE) {    // drop a key from the list as long as it's too big
            mLoadedKeys.remove(0);
        }

        final String encodedString = encodeForOldDevices(mLoadedKeys);

        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, encodedString);
        // apply() writes in the background, so the saved history may lag briefly behind this list.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);

    }

    /**
     * Encode the list "{key1,key2,key3}" into the string "key1,key2,key3,"
     */
    @NonNull
    private static String encodeForOldDevices(@NonNull final List<String> gensList) {
        final StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < gensList.size(); i++) {
            resultBuilder.append(gensList.get(i));
            resultBuilder.append(HISTORY_TOKEN_SEPARATOR);
        }

        return resultBuilder.toString();
    }

    /**
     * Returns the stored keys, ordered from the least recently used to the most recently used.
     */
    public List<String> getCurrentHistory() {
        // first, clear the list to remove previous data
        mLoadedKeys.clear();
        // refresh cache
        final String lastGenFromPrefs = mSharedPreferences.getString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, null);
        if (!TextUtils.isEmpty(lastGenFromPrefs)) {
            decodeForOldDevices(lastGenFromPrefs, mLoadedKeys);
        }
        return Collections.unmodifiableList(mLoadedKeys);
    }
}
