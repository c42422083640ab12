/*
 * Single-method callback contract for receiving a new list of sticker packs.
 */
package com.lorvidor.android.keyboard.event;

import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

import java.util.List;

public interface StickerListEvent {
    int EVENT_TYPE_UPDATE_DATA = 0;

    void updateData(List<StickerPack> list);
}
