package com.lorvidor.android.keyboard.listener;

import android.view.View;

import com.lorvidor.android.keyboard.ui.theme.ThemeDataItemVo;

/**
 * Click on a store item (theme, emoji pack, sticker app).
 */
public interface OnItemClickListener {
    /**
     * @param isSecondary true for the item's secondary target (its button or the "more" entry),
     *                    false for the item's image
     */
    void onItemClick(View view, int position, ThemeDataItemVo item, boolean isSecondary);
}
