package com.lorvidor.android.keyboard.listener;

/**
 * Implemented by the keyboard for the height overlay (view.ResizeView). Heights are in pixels.
 */
public interface OnKeyboardHeightChangeListener {
    /**
     * The keyboard's current height, where the overlay starts.
     */
    int getKeyboardHeight();

    /**
     * Called while the bar is dragged, so the keyboard follows the finger.
     */
    void onKeyboardHeightChanged(int height);

    /**
     * Called once when the overlay is closed with the height chosen, which the keyboard keeps.
     */
    void onKeyboardHeightConfirmed(int height);
}
