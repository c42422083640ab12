package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.addons.AddOn;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKey;

/**
 * The emoji panel's first tab, the recently sent emoji. Its icon is a drawable of this app, and
 * its page is filled from the history records rather than from a popup keyboard.
 */
public class HistoryQuickTextKey extends QuickTextKey {
    public static final String HISTORY_ID = "quick_text_history";

    public HistoryQuickTextKey(Context context, QuickKeyHistoryRecords quickKeyHistoryRecords) {
        super(context, context, HISTORY_ID, context.getString(R.string.melons_recent_record),
                AddOn.INVALID_RES_ID, AddOn.INVALID_RES_ID, AddOn.INVALID_RES_ID, AddOn.INVALID_RES_ID,
                R.drawable.ic_quick_text_history, AddOn.INVALID_RES_ID, true,
                context.getString(R.string.melons_recent_record), 0);
    }
}
