/*
 * Two callbacks, one for each sheet button, each given the locked pack it concerns.
 */
package com.lorvidor.android.keyboard.listener;

import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

/**
 * Buttons of the locked-pack sheet.
 */
public interface OnStickerDialogListener {
    void onStickerBuyListener(StickerPack stickerPack);

    void onStickerFreeUnlockListener(StickerPack stickerPack);
}
