/*
 * Fades a toolbar's background in as the scroll view scrolls past a header view. bindView hands
 * over both views and makes the background fully transparent, and each scroll change then sets its
 * alpha from the scroll offset.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class AlphaTitleNestedScrollView extends NestedScrollView {

    private View headView;
    private View toolbar;

    public AlphaTitleNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public AlphaTitleNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaTitleNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The toolbar must have a background drawable, because its alpha is set directly here and on
     * every scroll.
     */
    public void bindView(View headView, View toolbar){
        this.headView = headView;
        this.toolbar = toolbar;
        toolbar.getBackground().setAlpha(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (null != toolbar && null != headView) {
            int currY = t;
            int headHeight = headView.getMeasuredHeight();
            int toolBarHeight = toolbar.getMeasuredHeight();
            // Alpha rises linearly over the header height minus the toolbar height and is capped
            // at 255; values of 10 or less, including negative offsets, drop to 0. For example, a
            // 600 px header, a 100 px toolbar and a 250 px offset give 0.5 and alpha 127.
            float percent = (float) currY / (headHeight - toolBarHeight);
            int alpha = (int) (percent * 255);
            if (alpha >= 255) {
                alpha = 255;
            }
            if (alpha <= 10) {
                alpha = 0;
            }

            toolbar.getBackground().setAlpha(alpha);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
