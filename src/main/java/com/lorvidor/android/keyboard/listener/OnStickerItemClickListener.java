package com.lorvidor.android.keyboard.listener;

import android.view.View;

import com.lorvidor.android.keyboard.ui.sticker.StickerPackData;

public interface OnStickerItemClickListener {
    /**
     * @param source where the pack is shown (list, banner, ...), as the adapter was created with
     */
    void onItemClick(View view, int position, StickerPackData data, int source);
}
