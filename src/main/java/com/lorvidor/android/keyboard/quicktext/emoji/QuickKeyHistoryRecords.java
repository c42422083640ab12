package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recently sent emoji, newest first, kept in SharedPreferences as "name,value,icon," triples.
 * QuickTextKeyFactory clears the key when the emoji pack changes.
 */
public class QuickKeyHistoryRecords {
    static final String HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY = "HistoryQuickTextKey_encoded_history_key";
    static final int MAX_LIST_SIZE = 35;
    private static final String HISTORY_TOKEN_SEPARATOR = ",";

    @NonNull
    private final SharedPreferences mSharedPreferences;
    private final List<HistoryKey> mLoadedKeys = new ArrayList<>(MAX_LIST_SIZE);

    public QuickKeyHistoryRecords(@NonNull SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Puts the emoji in front; an earlier entry with the same name is dropped, and the oldest go
     * beyond MAX_LIST_SIZE. An empty icon means a text emoji.
     */
    public void store(@NonNull String name, @NonNull String value, @NonNull String icon) {
        getCurrentHistory();
        HistoryKey key = new HistoryKey(name, value, icon);
        mLoadedKeys.remove(key);
        mLoadedKeys.add(0, key);
        while (mLoadedKeys.size() > MAX_LIST_SIZE) {
            mLoadedKeys.remove(mLoadedKeys.size() - 1);
        }
        StringBuilder encoded = new StringBuilder();
        for (HistoryKey k : mLoadedKeys) {
            encoded.append(k.name).append(HISTORY_TOKEN_SEPARATOR).append(k.value).append(HISTORY_TOKEN_SEPARATOR)
                    .append(k.icon).append(HISTORY_TOKEN_SEPARATOR);
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, encoded.toString());
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Rereads the preferences; the limit -1 keeps empty icons, so each triple stays whole.
     */
    public List<HistoryKey> getCurrentHistory() {
        mLoadedKeys.clear();
        String encoded = mSharedPreferences.getString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, null);
        if (!TextUtils.isEmpty(encoded)) {
            String[] split = encoded.split(HISTORY_TOKEN_SEPARATOR, -1);
            for (int i = 0; i + 2 < split.length; i += 3) {
                mLoadedKeys.add(new HistoryKey(split[i], split[i + 1], split[i + 2]));
            }
        }
        return Collections.unmodifiableList(mLoadedKeys);
    }

    public static class HistoryKey {
        public final String name;
        public final String value;
        public final String icon;

        HistoryKey(String name, String value, String icon) {
            this.name = name;
            this.value = value;
            this.icon = icon;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof HistoryKey && ((HistoryKey) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }
}
