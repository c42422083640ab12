package com.lorvidor.android.keyboard.listener;

import com.android.inputmethod.latin.LatinIME;

/**
 * Actions of the in-keyboard setting pages: leaving a secondary page, and a tap on a grid item
 * whose id is one of the MelonsKeyCodes.ID_* codes.
 */
public interface SettingPageActionListener {
    void onBackClick();

    void onItemClick(LatinIME latinIME, int id);
}
