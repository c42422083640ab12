package com.lorvidor.android.keyboard.ui.sticker.helper;

/**
 * An adapter whose rows can be dragged to a new place (and, if the callback allows, swiped away).
 */
public interface ItemTouchHelperAdapter {

    /**
     * A dragged row moved one step from fromPosition to toPosition. Returns true if the move was
     * made.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The row at position was swiped away.
     */
    void onItemDismiss(int position);
}
