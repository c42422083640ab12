package com.lorvidor.android.keyboard.quicktext;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;

/**
 * Handles the two fixed buttons of the quick-text panel: close goes back to the letter keys (-14),
 * backspace deletes one character before the cursor of the field being typed in. The context is
 * the panel's; the keyboard does the work.
 */
public class FrameKeyboardViewClickListener implements View.OnClickListener {
    private final LatinIME mLatinIme;

    public FrameKeyboardViewClickListener(Context context, LatinIME latinIME) {
        mLatinIme = latinIME;
    }

    public void registerOnViews(View rootView) {
        rootView.findViewById(R.id.quick_keys_popup_close).setOnClickListener(this);
        rootView.findViewById(R.id.quick_keys_popup_backspace).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quick_keys_popup_close) {
            mLatinIme.onCodeInput(-14, -1, -1, false);
        } else {
            mLatinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }
    }
}
