/*
 * Auto scroll is one runnable on a main-looper Handler: startAutoScroll drops any pending run and
 * posts it after the interval, and each run moves one page and reposts itself while mAutoScroll
 * holds. Touch dispatch pauses the chain on a press and restarts it on release. Detaching drops
 * the pending run, and nothing reposts until startAutoScroll is called again.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval while auto scroll runs. With
 * setStopScrollWhenTouch(true) a touch pauses it and lifting the finger resumes it.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL = 3000;

    /**
     * Bound to the main looper, so page changes run on the UI thread whichever thread starts the
     * scroll.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = DEFAULT_INTERVAL;
    private boolean mAutoScroll;
    private boolean mStopScrollWhenTouch = true;
    /**
     * Marks a pause made by a touch, so that lifting the finger resumes only that pause and never
     * a scroll the caller stopped.
     */
    private boolean mStoppedByTouch;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Read after the step, so a stopAutoScroll made during it ends the chain.
            if (mAutoScroll) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first keeps repeated start calls from stacking several chains that would scroll
        // faster than the interval.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    /**
     * Moves one page on, wrapping to the first page after the last.
     */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or a single page there is nothing to move to, but the task still reposts
        // while running.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With 3 pages, item 2 gives next 3, which is not below 3, so it jumps to 0 without
        // animating back over the pages; item 0 gives 1 and slides there.
        setCurrentItem(next >= count ? 0 : next, next < count);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mStopScrollWhenTouch) {
            int action = ev.getActionMasked();
            // Pauses only a running scroll, so touching a stopped pager does not start it on
            // release.
            if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
                mStoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStoppedByTouch) {
                mStoppedByTouch = false;
                startAutoScroll();
            }
        }
        // Events always go on to the ViewPager, so swiping still works while the scroll is paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
