package com.lorvidor.android.keyboard.listener;

/**
 * Implemented by the activities that host the tab fragments, so a fragment can open or close the
 * try-the-keyboard field and hide the floating button.
 */
public interface OnActivityChangeListener {
    boolean isKeyboardShown();

    void showKeyboard();

    void hideKeyboard();

    void hideFloatButton();
}
