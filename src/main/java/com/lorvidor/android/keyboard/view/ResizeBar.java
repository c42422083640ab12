/*
 * A thin drag handle that reports how far the finger has moved vertically since the press, in raw
 * screen pixels, both while moving and again on release.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ResizeBar extends View {
    float mTouchStartY;
    private float y;
    private OnSizeChangeListener listener;

    public ResizeBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reports itself as not clickable, while onTouchEvent still consumes every event so the drag
     * is tracked through ACTION_UP.
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates do not shift when the bar itself moves, so dy stays
                // measured from the press point; e.g. a press at 800 moved to 750 gives -50.
                mTouchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if(listener != null) listener.onSizeChanging((int)(event.getRawY() - mTouchStartY));
                break;
            case MotionEvent.ACTION_UP:
                if(listener != null) listener.onSizeChanged((int)(event.getRawY() - mTouchStartY));
                break;
        }
        return true;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSizeChangeListener {
         void onSizeChanging(int dy);
         void onSizeChanged(int dy);
    }
}
