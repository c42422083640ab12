package com.lorvidor.android.keyboard.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item spacings for the app's lists. All sizes are pixels. The grid decorations read the column
 * from GridLayoutManager's layout params, so rows that span the whole width (headers, footers)
 * are left alone; under any other layout manager an item is treated as a one-column grid.
 */
public class RecyclerViewUtil {

    /**
     * Column index, span count, and whether the view spans the full width.
     */
    private static int[] gridInfo(View view, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int span = ((GridLayoutManager) manager).getSpanCount();
            return new int[]{lp.getSpanIndex(), span, lp.getSpanSize() == span && span > 1 ? 1 : 0};
        }
        return new int[]{0, 1, 0};
    }

    /**
     * Grid with equal gaps between items and at the outer edges.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int[] info = gridInfo(view, parent);
            if (info[2] == 1) {
                return;
            }
            int column = info[0];
            int span = info[1];
            outRect.left = space - column * space / span;
            outRect.right = (column + 1) * space / span;
            if (parent.getChildAdapterPosition(view) < span) {
                outRect.top = space;
            }
            outRect.bottom = space;
        }
    }

    /**
     * Grid between a list header and footer: full-width rows get no gap; items get the column
     * gaps of SpacesItemDecoration and half a gap above and below, whatever their position.
     */
    public static class HeaderSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public HeaderSpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int[] info = gridInfo(view, parent);
            if (info[2] == 1) {
                return;
            }
            int column = info[0];
            int span = info[1];
            outRect.left = space - column * space / span;
            outRect.right = (column + 1) * space / span;
            outRect.top = space / 2;
            outRect.bottom = space / 2;
        }
    }

    /**
     * Half the space on every side of every item: gaps of space between items, space/2 at edges.
     */
    public static class CommonItemDecoration extends RecyclerView.ItemDecoration {
        private final int half;

        public CommonItemDecoration(int space) {
            this.half = space / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(half, half, half, half);
        }
    }

    /**
     * Sticker grid in the keyboard panel: gaps between columns only (none at the side edges), a
     * gap under every row and above the first.
     */
    public static class StickerSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public StickerSpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int[] info = gridInfo(view, parent);
            int column = info[0];
            int span = info[1];
            outRect.left = column * space / span;
            outRect.right = space - (column + 1) * space / span;
            if (parent.getChildAdapterPosition(view) < span) {
                outRect.top = space;
            }
            outRect.bottom = space;
        }
    }

    /**
     * Horizontal list: a gap before the first item and after every item.
     */
    public static class LinearSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public LinearSpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = space;
            }
            outRect.right = space;
        }
    }

    /**
     * Vertical list: a gap above the first item and below every item.
     */
    public static class LinearVerticalSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public LinearVerticalSpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
            outRect.bottom = space;
        }
    }
}
