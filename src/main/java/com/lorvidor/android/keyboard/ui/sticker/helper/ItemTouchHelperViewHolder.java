package com.lorvidor.android.keyboard.ui.sticker.helper;

/**
 * A view holder told when its row is picked up for a drag and when it is let go.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
