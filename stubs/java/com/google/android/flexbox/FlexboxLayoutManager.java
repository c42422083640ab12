// Stand-in for Google Flexbox com.google.android.flexbox.FlexboxLayoutManager (not served by any
// registry): a vertically scrolling RecyclerView.LayoutManager that places items in rows, wrapping to
// a new row when the next item does not fit. Items with a flex grow share a row's spare width, and
// items are aligned across their row (STRETCH gives each the row's height).
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int mFlexDirection = FlexDirection.ROW;
    private int mFlexWrap = FlexWrap.WRAP;
    private int mAlignItems = AlignItems.STRETCH;
    /** Each item's frame, margins included, in content coordinates. */
    private final List<Rect> mFrames = new ArrayList<>();
    /** Each item's flex grow, kept only while the rows are being worked out. */
    private final List<Float> mGrows = new ArrayList<>();
    private final Rect mInsets = new Rect();
    private int mContentHeight;
    private int mScrollY;

    public FlexboxLayoutManager(Context context) {
    }

    /**
     * Only ROW_REVERSE changes the layout here: any other value, including the library's column
     * directions, lays items out as ROW, whereas the library places column items top to bottom.
     */
    public void setFlexDirection(int flexDirection) {
        mFlexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        mFlexWrap = flexWrap;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        mAlignItems = alignItems;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        mFrames.clear();
        mGrows.clear();
        int count = state.getItemCount();
        int left = getPaddingLeft();
        int available = getWidth() - left - getPaddingRight();
        boolean wrap = mFlexWrap != FlexWrap.NOWRAP && available > 0;
        int y = getPaddingTop();
        int rowStart = 0;
        int rowWidth = 0;
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            measureChildWithMargins(view, 0, 0);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            recycler.recycleView(view);
            if (wrap && i > rowStart && rowWidth + w > available) {
                y = closeRow(rowStart, i, y, left, available - rowWidth);
                rowStart = i;
                rowWidth = 0;
            }
            mFrames.add(new Rect(rowWidth, 0, rowWidth + w, h));
            mGrows.add(lp.mFlexGrow);
            rowWidth += w;
        }
        if (count > rowStart) {
            y = closeRow(rowStart, count, y, left, available - rowWidth);
        }
        mGrows.clear();
        mContentHeight = y + getPaddingBottom();
        // With no height limit every row shows, so there is nothing to scroll.
        mScrollY = getHeightMode() == View.MeasureSpec.UNSPECIFIED ? 0
                : Math.max(0, Math.min(mScrollY, mContentHeight - getHeight()));
        fill(recycler);
    }

    /**
     * Gives the row [start, end) its spare width by flex grow, its height and alignment, and moves
     * its frames to their place. Returns the top of the next row.
     */
    private int closeRow(int start, int end, int top, int left, int spare) {
        float totalGrow = 0;
        int rowHeight = 0;
        for (int i = start; i < end; i++) {
            totalGrow += mGrows.get(i);
            rowHeight = Math.max(rowHeight, mFrames.get(i).height());
        }
        int shift = 0;
        float grown = 0;
        for (int i = start; i < end; i++) {
            Rect f = mFrames.get(i);
            // Shares are rounded on the running total so that the row's spare width is used exactly.
            grown += mGrows.get(i);
            int extra = spare > 0 && totalGrow > 0 ? Math.round(spare * grown / totalGrow) - shift : 0;
            int h = f.height();
            // Any value other than STRETCH, FLEX_START and CENTER, including the library's
            // BASELINE, puts the item at the row's bottom as FLEX_END does, whereas the library
            // lines BASELINE items up on their text baselines.
            int offsetY = mAlignItems == AlignItems.STRETCH || mAlignItems == AlignItems.FLEX_START ? 0
                    : mAlignItems == AlignItems.CENTER ? (rowHeight - h) / 2 : rowHeight - h;
            if (mAlignItems == AlignItems.STRETCH) {
                h = rowHeight;
            }
            // Rows are always packed from the start edge, since this stub has no justify content
            // setting.
            f.set(left + f.left + shift, top + offsetY, left + f.right + shift + extra, top + offsetY + h);
            shift += extra;
        }
        if (mFlexDirection == FlexDirection.ROW_REVERSE) {
            int width = getWidth();
            for (int i = start; i < end; i++) {
                Rect f = mFrames.get(i);
                f.set(width - f.right, f.top, width - f.left, f.bottom);
            }
        }
        return top + rowHeight;
    }

    /** Attaches the items whose frames show in the current scroll window, sized to their frames. */
    private void fill(RecyclerView.Recycler recycler) {
        int bottom = getHeightMode() == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : mScrollY + getHeight();
        for (int i = 0; i < mFrames.size(); i++) {
            Rect f = mFrames.get(i);
            if (f.bottom <= mScrollY || f.top >= bottom) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            calculateItemDecorationsForChild(view, mInsets);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, f.width() - lp.leftMargin - lp.rightMargin
                            - mInsets.left - mInsets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, f.height() - lp.topMargin - lp.bottomMargin
                            - mInsets.top - mInsets.bottom), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, f.left, f.top - mScrollY, f.right, f.bottom - mScrollY);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, mContentHeight - getHeight());
        int target = Math.max(0, Math.min(mScrollY + dy, max));
        int consumed = target - mScrollY;
        if (consumed != 0) {
            mScrollY = target;
            detachAndScrapAttachedViews(recycler);
            fill(recycler);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < mFrames.size()) {
            mScrollY = mFrames.get(position).top;
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }

    /**
     * Only flex grow is carried: the library's flex shrink, align self and order are absent here,
     * so items never shrink and NOWRAP rows may run past the width.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        private float mFlexGrow;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setFlexGrow(float flexGrow) {
            mFlexGrow = flexGrow;
        }
    }
}
