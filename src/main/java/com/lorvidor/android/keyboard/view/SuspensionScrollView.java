package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView that tells its listeners when the header (the first child of its content) has
 * scrolled out of sight, so a floating copy of it can be shown over the top, and when it is back.
 */
public class SuspensionScrollView extends ScrollView {

    private final List<ScrollStateListener> mListeners = new ArrayList<>();
    private Boolean mShown;

    public SuspensionScrollView(Context context) {
        super(context);
    }

    public SuspensionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuspensionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollStateListener(ScrollStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        View header = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
                ? ((ViewGroup) content).getChildAt(0) : content;
        boolean show = t >= header.getBottom();
        if (mShown != null && mShown == show) {
            return;
        }
        mShown = show;
        for (ScrollStateListener listener : mListeners) {
            if (show) {
                listener.showView();
            } else {
                listener.goneView();
            }
        }
    }

    public interface ScrollStateListener {
        void showView();

        void goneView();
    }
}
