/*
 * Scroll listener that calls onHideKeyboard on each scroll callback whose vertical movement is
 * larger than a fixed pixel threshold.
 */
package com.lorvidor.android.keyboard.listener;

import android.support.v7.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int SCROLLED_DY = 50;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Direction is ignored, so a dy of -60 triggers the hide but 30 does not.
        int abs = Math.abs(dy);

        // 0.剔除一些无效的数据
        if (abs <= SCROLLED_DY) {
            return;
        }

        onHideKeyboard();
    }

    public abstract void onHideKeyboard();
}
