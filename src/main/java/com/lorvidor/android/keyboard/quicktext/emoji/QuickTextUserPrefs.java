package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvidor.android.keyboard.addons.emoji.QuickTextKey;

import java.util.List;

/**
 * Remembers which emoji tab was shown last, by add-on id, so the panel reopens on it.
 */
public class QuickTextUserPrefs {
    private static final String KEY_LAST_SELECTED_ADD_ON_ID = "quick_text_last_selected_add_on_id";
    private final SharedPreferences mSharedPreferences;

    public QuickTextUserPrefs(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void setLastSelectedAddOnId(CharSequence id) {
        mSharedPreferences.edit().putString(KEY_LAST_SELECTED_ADD_ON_ID, id.toString()).apply();
    }

    /**
     * The position of the last selected add-on in keys. Before any choice, or when that add-on is
     * gone, it is the first pack after the history tab (0 when there is none).
     */
    public int getStartPageIndex(List<QuickTextKey> keys) {
        String lastId = mSharedPreferences.getString(KEY_LAST_SELECTED_ADD_ON_ID, null);
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getId().toString().equals(lastId)) {
                return i;
            }
        }
        return keys.size() > 1 ? 1 : 0;
    }
}
