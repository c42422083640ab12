package com.lorvidor.android.keyboard.listener;

/**
 * Implemented by the activities that host the installed-sticker list; called when the list
 * changes so the edit action can be updated.
 */
public interface OnStickerStateListener {
    void refreshEditState();
}
