/*
 * Callbacks for an installed sticker pack: a tap passes the pack and its position, and a long
 * press passes nothing.
 */
package com.lorvidor.android.keyboard.listener;

import android.view.View;

import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;

/**
 * Clicks on an installed sticker pack.
 */
public interface OnStickerAddonClickListener {
    void onItemClick(View view, int position, StickerAddOn stickerAddOn);

    void onItemLongClick();
}
