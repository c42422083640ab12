/*
 * A pull-down header holding one centred smiley view. Drag offsets scale and fade the smiley in,
 * and the refresh start and finish calls start and stop its animation.
 */
package com.lorvidor.android.keyboard.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Pull-to-refresh header of the app's lists: a smiley that grows in as the list is pulled down
 * and spins while the refresh runs.
 */
public class KiwiRefreshHeader extends FrameLayout implements RefreshHeader {

    private final SmileyLoadingView mSmiley;

    public KiwiRefreshHeader(Context context) {
        this(context, null);
    }

    public KiwiRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 32 dp rounded to whole pixels, for example 64 px at density 2.0.
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        mSmiley = new SmileyLoadingView(context);
        addView(mSmiley, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(int offset, int headerHeight) {
        // The share of the header pulled into view, capped at 1: an offset of 60 on a 120 px
        // header gives 0.5, so the smiley is half size and half opaque. A header height of 0 or
        // less skips the division and shows the smiley whole.
        float progress = headerHeight <= 0 ? 1f : Math.min(1f, offset / (float) headerHeight);
        mSmiley.setAlpha(progress);
        mSmiley.setScaleX(progress);
        mSmiley.setScaleY(progress);
    }

    @Override
    public void onRefreshStarted() {
        // Forces progress to 1 so the smiley spins at full size even if the drag never reached the
        // full header height.
        onMoving(1, 1);
        mSmiley.start();
    }

    @Override
    public void onRefreshFinished() {
        // Stops only the spin; alpha and scale stay as they were until the next onMoving.
        mSmiley.stop();
    }
}
